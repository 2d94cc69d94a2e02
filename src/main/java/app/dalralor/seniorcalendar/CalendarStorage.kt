/*
 * Persists events and display settings in one private SharedPreferences file, with all events kept
 * as a single JSON array string. saveEvents rewrites that whole string, so callers must pass the
 * complete list, and loadEvents parses it back one entry at a time. Each setting reads back a
 * fixed default when nothing was saved.
 */
package app.dalralor.seniorcalendar

import android.content.Context
import android.content.SharedPreferences
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

class CalendarStorage(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("senior_calendar", Context.MODE_PRIVATE)

    fun loadEvents(): List<CalendarEvent> {
        // An absent key returns an empty list without parsing.
        if (!preferences.contains(KEY_EVENTS)) return emptyList()
        val json = preferences.getString(KEY_EVENTS, "[]") ?: "[]"
        // A bad entry, such as an unknown category, a malformed date or a missing field,
        // is skipped on its own; the other entries still load.
        return runCatching {
            // If the stored text is not a JSON array at all, the outer runCatching yields an empty
            // list.
            val array = JSONArray(json)
            buildList {
                for (index in 0 until array.length()) {
                    runCatching {
                        val item = array.getJSONObject(index)
                        // A missing time becomes an empty string, which loads as an all-day event;
                        // any exception here drops only this index.
                        add(
                            CalendarEvent(
                                id = item.getLong("id"),
                                date = LocalDate.parse(item.getString("date")),
                                time = item.optString("time"),
                                title = item.getString("title"),
                                category = EventCategory.valueOf(item.getString("category")),
                            ),
                        )
                    }
                }
            }
        }.getOrDefault(emptyList())
    }

    fun saveEvents(events: List<CalendarEvent>) {
        val array = JSONArray()
        events.forEach { event ->
            array.put(
                JSONObject()
                    .put("id", event.id)
                    .put("date", event.date.toString())
                    .put("time", event.time)
                    .put("title", event.title)
                    .put("category", event.category.name),
            )
        }
        // The events are stored by id, date, time, title and category name; apply() queues the
        // write without blocking the caller.
        preferences.edit().putString(KEY_EVENTS, array.toString()).apply()
    }

    /**
     * Returns 112 when no scale has been saved.
     */
    fun loadFontScale(): Float = preferences.getFloat(KEY_FONT_SCALE, 112f)

    fun saveFontScale(value: Float) {
        preferences.edit().putFloat(KEY_FONT_SCALE, value).apply()
    }

    fun loadHighContrast(): Boolean = preferences.getBoolean(KEY_HIGH_CONTRAST, false)

    fun saveHighContrast(value: Boolean) {
        preferences.edit().putBoolean(KEY_HIGH_CONTRAST, value).apply()
    }

    /**
     * A missing key gives ENGLISH's name; an unknown stored name makes valueOf throw, which also
     * falls back to ENGLISH.
     */
    fun loadLanguage(): AppLanguage = runCatching {
        AppLanguage.valueOf(preferences.getString(KEY_LANGUAGE, AppLanguage.ENGLISH.name)!!)
    }.getOrDefault(AppLanguage.ENGLISH)

    fun saveLanguage(value: AppLanguage) {
        preferences.edit().putString(KEY_LANGUAGE, value.name).apply()
    }

    /**
     * Each load and save pair uses the same key, so renaming one leaves earlier saved values
     * unread.
     */
    private companion object {
        const val KEY_EVENTS = "events"
        const val KEY_FONT_SCALE = "font_scale"
        const val KEY_HIGH_CONTRAST = "high_contrast"
        const val KEY_LANGUAGE = "language"
    }
}
