package app.dalralor.seniorcalendar

class AgendaEventTimeComparator : Comparator<CalendarEvent> {
    /**
     * compareValues puts a null time before any non-null time.
     */
    override fun compare(a: CalendarEvent, b: CalendarEvent) = compareValues(a.time, b.time)
}
