/*
 * Names the three calendar layouts and gives each a full and a short label per language. The
 * constructor strings serve only CHINESE, while English and Japanese text comes from nested when
 * blocks, so a new constant or language needs a branch in both functions.
 */
package app.dalralor.seniorcalendar

enum class CalendarView(
    val label: String,
    val shortLabel: String,
) {
    MONTH("月历", "月"),
    AGENDA("日程", "日"),
    TWO_COLUMN("总览", "览");

    fun label(language: AppLanguage): String = when (language) {
        AppLanguage.CHINESE -> label
        AppLanguage.ENGLISH -> when (this) {
            MONTH -> "Month"
            AGENDA -> "Events"
            TWO_COLUMN -> "Overview"
        }
        AppLanguage.JAPANESE -> when (this) {
            MONTH -> "月"
            AGENDA -> "予定"
            TWO_COLUMN -> "一覧"
        }
    }

    /**
     * Only the Chinese short labels differ from the full ones; English and Japanese return the
     * same text as label.
     */
    fun shortLabel(language: AppLanguage): String = when (language) {
        AppLanguage.CHINESE -> shortLabel
        AppLanguage.ENGLISH -> when (this) {
            MONTH -> "Month"
            AGENDA -> "Events"
            TWO_COLUMN -> "Overview"
        }
        AppLanguage.JAPANESE -> when (this) {
            MONTH -> "月"
            AGENDA -> "予定"
            TWO_COLUMN -> "一覧"
        }
    }
}
