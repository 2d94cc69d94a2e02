package app.dalralor.seniorcalendar

/**
 * isLeapMonth distinguishes a leap month from the regular month that shares its
 * number.
 */
internal data class LunarDate(
    val month: Int,
    val day: Int,
    val isLeapMonth: Boolean,
)
