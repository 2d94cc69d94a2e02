package app.dalralor.seniorcalendar

/**
 * File-private. isLeapMonth distinguishes a leap month from the regular month that shares its
 * number.
 */
private data class LunarDate(
    val month: Int,
    val day: Int,
    val isLeapMonth: Boolean,
)
