/*
 * Unit tests for the holiday rules in each language and for how CalendarStorage copes with bad
 * saved data. Holiday checks compare the names returned for one date, in order, or the label
 * chosen for a day. The storage test writes raw JSON straight into shared preferences and reads it
 * back through CalendarStorage.
 */
package app.dalralor.seniorcalendar

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The holiday rules and the storage fallbacks that the views rest on. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    /**
     * Holiday names for one date, in the order holidaysFor returns them.
     */
    private fun names(date: String, language: AppLanguage) = holidaysFor(LocalDate.parse(date), language).map { it.name }

    @Test
    fun chineseLunarDaysStatutoryPeriodsAndWorkdays() {
        assertEquals(listOf("除夕", "春节假期"), names("2026-02-16", AppLanguage.CHINESE))
        assertEquals(listOf("春节", "春节假期"), names("2026-02-17", AppLanguage.CHINESE))
        assertEquals(listOf("中秋节", "中秋假期"), names("2026-09-25", AppLanguage.CHINESE))
        // A weekend day that is worked in exchange for the holiday period gets its own label.
        assertEquals("调休上班", primaryHolidayLabel(LocalDate.of(2026, 2, 14), AppLanguage.CHINESE))
        // 2028 has a leap fifth month, whose fifth day is no second 端午节.
        val year = LocalDate.of(2028, 1, 1)
        // 2028 is a leap year, so 0 until 366 covers every day from 1 January to 31 December.
        assertEquals(1, (0L until 366L).count { "端午节" in holidaysFor(year.plusDays(it), AppLanguage.CHINESE).map { h -> h.name } })
    }

    @Test
    fun unitedStatesHolidaysAndTheirObservedDays() {
        // 4 July 2026 is a Saturday, so the observed holiday falls on Friday 3 July.
        assertEquals(listOf("Independence Day (Observed)"), names("2026-07-03", AppLanguage.ENGLISH))
        assertEquals(listOf("Independence Day"), names("2026-07-04", AppLanguage.ENGLISH))
        assertEquals(listOf("Easter Sunday"), names("2026-04-05", AppLanguage.ENGLISH))
        assertEquals(listOf("Memorial Day"), names("2026-05-25", AppLanguage.ENGLISH))
    }

    @Test
    fun japaneseSubstituteAndCitizensHolidays() {
        // 3 May 2026 is a Sunday, and the substitute day falls on the next day that is not a
        // holiday itself.
        assertEquals(listOf("振替休日"), names("2026-05-06", AppLanguage.JAPANESE))
        // 22 September 2026 is a weekday between Respect for the Aged Day on 21 September and the
        // equinox on 23 September.
        assertEquals(listOf("国民の休日"), names("2026-09-22", AppLanguage.JAPANESE))
        assertEquals(listOf("春分の日"), names("2026-03-20", AppLanguage.JAPANESE))
        assertEquals(listOf("秋分の日"), names("2026-09-23", AppLanguage.JAPANESE))
    }

    @Test
    fun storageFallsBackOnBadData() {
        val context = RuntimeEnvironment.getApplication()
        val good = JSONObject().put("id", 1).put("date", "2026-12-15").put("time", "").put("title", "Tea").put("category", "LIFE")
        // A copy of the good event with another id and a category name the app does not know.
        val bad = JSONObject(good.toString()).put("id", 2).put("category", "SPORT")
        // Mode 0 is private mode; commit writes synchronously, so the data is there before
        // CalendarStorage reads it.
        context.getSharedPreferences("senior_calendar", 0).edit()
            .putString("events", JSONArray().put(good).put(bad).toString())
            .putString("language", "KLINGON")
            .commit()
        val storage = CalendarStorage(context)
        // Only the bad entry is dropped, not the whole list.
        assertEquals(listOf("Tea"), storage.loadEvents().map { it.title })
        // An unknown language name falls back to English.
        assertEquals(AppLanguage.ENGLISH, storage.loadLanguage())
    }
}
