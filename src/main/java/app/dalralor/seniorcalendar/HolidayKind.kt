/*
 * Kinds a HolidayInfo can carry to classify a special day.
 */
package app.dalralor.seniorcalendar

enum class HolidayKind {
    PUBLIC_HOLIDAY,
    FESTIVAL,
    OBSERVANCE,
    ADJUSTED_WORKDAY,
}
