/*
 * Lists the three languages that localized labels and all-day wording switch on.
 */
package app.dalralor.seniorcalendar

enum class AppLanguage {
    CHINESE,
    ENGLISH,
    JAPANESE,
}
