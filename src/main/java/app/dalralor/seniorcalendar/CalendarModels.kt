/*
 * Checks entered times, treating blank as valid for an all-day event.
 */
package app.dalralor.seniorcalendar

import java.time.LocalTime

fun isValidTime(value: String): Boolean {
    if (value.isBlank()) return true
    // ISO parsing accepts 09:30 or 09:30:15 but rejects 9:30.
    return runCatching { LocalTime.parse(value) }.isSuccess
}
