package app.dalralor.seniorcalendar

class SelectedDayEventTimeComparator : Comparator<CalendarEvent> {
    /**
     * Same time order as the agenda comparator, with a blank (all-day) time first.
     */
    override fun compare(a: CalendarEvent, b: CalendarEvent) = compareValues(a.time, b.time)
}
