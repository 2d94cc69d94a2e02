/*
 * A file-private variant of the callback that hands a CalendarEvent to openExistingEvent together
 * with nine captured state holders. Because the class is private, it can only be constructed from
 * code in this file.
 */
package app.dalralor.seniorcalendar

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.YearMonth

private class OpenExistingEventHandler2(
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
     * The holders are passed as MutableState objects rather than their values, so changes made by
     * openExistingEvent show up wherever the same holders are read.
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
