package app.dalralor.seniorcalendar

class AgendaEventTimeComparator : Comparator<CalendarEvent> {
    /**
     * A blank (all-day) time sorts before any clock time.
     */
    override fun compare(a: CalendarEvent, b: CalendarEvent) = compareValues(a.time, b.time)
}
