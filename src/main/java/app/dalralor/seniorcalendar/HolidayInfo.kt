/*
 * Pairs a special day's display name with its kind.
 */
package app.dalralor.seniorcalendar

data class HolidayInfo(
    val name: String,
    val kind: HolidayKind,
)
