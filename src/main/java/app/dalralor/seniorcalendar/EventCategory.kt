/*
 * Lists event categories, each carrying its Chinese label, which label(language) returns for
 * CHINESE while English and Japanese map per constant.
 */
package app.dalralor.seniorcalendar

/**
 * Storage saves the constant name, not the label, so changing label text keeps saved events
 * loadable.
 */
enum class EventCategory(val label: String) {
    MEDICINE("用药"),
    HEALTH("就医"),
    LIFE("生活"),
    FAMILY("家人");

    fun label(language: AppLanguage): String = when (language) {
        AppLanguage.CHINESE -> label
        AppLanguage.ENGLISH -> when (this) {
            MEDICINE -> "Medicine"
            HEALTH -> "Health"
            LIFE -> "Daily life"
            FAMILY -> "Family"
        }
        AppLanguage.JAPANESE -> when (this) {
            MEDICINE -> "服薬"
            HEALTH -> "健康"
            LIFE -> "生活"
            FAMILY -> "家族"
        }
    }
}
