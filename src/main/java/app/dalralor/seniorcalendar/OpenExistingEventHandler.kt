/*
 * Adapts openExistingEvent into a one-argument callback that receives the tapped CalendarEvent.
 * The nine state holders for the date, month, draft fields, editor flag, view and scroll request
 * are captured once, and each call passes them with the event, so openExistingEvent can write into
 * them directly.
 */
package app.dalralor.seniorcalendar

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.YearMonth

internal class OpenExistingEventHandler(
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
     * draftTitle and draftTime are both MutableState<String>, so swapping them here would still
     * compile; the order must follow openExistingEvent's parameters, with the event last.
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
