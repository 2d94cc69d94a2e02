/*
 * Holds one calendar entry, where a blank time marks an all-day event that spokenTime words
 * differently per language.
 */
package app.dalralor.seniorcalendar

import java.time.LocalDate

data class CalendarEvent(
    val id: Long,
    val date: LocalDate,
    val time: String,
    val title: String,
    val category: EventCategory,
) {
    val spokenTime: String
        get() = time.ifBlank { "全天" }

    /**
     * Any non-blank time comes back unchanged in every language; only a blank or whitespace-only
     * time is replaced.
     */
    fun spokenTime(language: AppLanguage): String = time.ifBlank {
        when (language) {
            AppLanguage.CHINESE -> "全天"
            AppLanguage.ENGLISH -> "All day"
            AppLanguage.JAPANESE -> "終日"
        }
    }

    fun localizedTitle(language: AppLanguage): String = title
}
