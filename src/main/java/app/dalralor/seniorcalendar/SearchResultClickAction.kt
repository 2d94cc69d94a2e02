/*
 * A click handler that passes its stored event to onSelect when invoked.
 */
package app.dalralor.seniorcalendar

internal class SearchResultClickAction(
    private val onSelect: (CalendarEvent) -> Unit,
    private val event: CalendarEvent
) : () -> Unit {
    override fun invoke() = onSelect(event)
}
