/*
 * Another file-private callback with the same shape, forwarding a CalendarEvent and nine captured
 * state holders to openExistingEvent. Its private visibility limits construction to this file.
 */
package app.dalralor.seniorcalendar

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.YearMonth

private class OpenExistingEventHandler3(
    private val selectedDate: MutableState<LocalDate>,
    private val visibleMonth: MutableState<YearMonth>,
    private val editingEventId: MutableState<Long>,
    private val draftTitle: MutableState<String>,
    private val draftTime: MutableState<String>,
    private val draftCategory: MutableState<EventCategory>,
    private val editorOpen: MutableState<Boolean>,
    private val activeView: MutableState<CalendarView>,
    private val detailScrollRequest: MutableState<Int>,
) : (CalendarEvent) -> Unit {
    /**
     * Keep the argument order identical to openExistingEvent; several holders share a type and
     * would not be caught by the compiler if they were misplaced.
     */
    override fun invoke(event: CalendarEvent) {
        openExistingEvent(
            selectedDate,
            visibleMonth,
            editingEventId,
            draftTitle,
            draftTime,
            draftCategory,
            editorOpen,
            activeView,
            detailScrollRequest,
            event,
        )
    }
}
