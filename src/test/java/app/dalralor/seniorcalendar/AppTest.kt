/*
 * End-to-end tests that launch MainActivity through a Compose rule, click and type by visible
 * text, and check what the screen, storage and speech engine end up with. Small helpers find nodes
 * by text, compare their vertical positions, or sample pixels from a full-window render to check
 * colours. Seeded tests write events through CalendarStorage and then recreate the activity so
 * that the app loads them. Month navigation goes through showMonth, which counts button presses
 * from a month tracked in shownMonth.
 */
package app.dalralor.seniorcalendar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioManager
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

/** Drives each job from MainActivity, the way a person would. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    /**
     * The rule's activityRule.scenario is what restartWith and several tests recreate to prove
     * that state was saved.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Taken once per test instance, so every seeded date and expected label in a test is relative
     * to the same day.
     */
    private val today = LocalDate.now()

    /**
     * onNodeWithText fails unless exactly one node matches, so each clicked text must be unique on
     * screen.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Counting all matches lets a text that appears several times still pass; the text doubles as
     * the failure message.
     */
    private fun shows(text: String) = assertTrue(text, rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty())

    /** A snackbar's message; the clock then runs on so that the next message can show. */
    private fun says(message: String) {
        shows(message)
        // Ten seconds of the rule's virtual clock, not wall time.
        rule.mainClock.advanceTimeBy(10_000)
    }

    /** The colour on screen just left of the text, inside whatever holds it. */
    private fun colourBeside(text: String): Int {
        // The unmerged tree gives the text node's own bounds rather than those of a clickable
        // parent that merges it.
        val bounds = rule.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        val view = rule.activity.window.decorView
        // Needs the class's NATIVE graphics mode so that drawing the decor view produces real
        // pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Four pixels left of the text's left edge at its vertical centre; text starting within
        // four pixels of the window edge would make getPixel throw.
        return bitmap.getPixel(bounds.left.toInt() - 4, bounds.center.y.toInt())
    }

    /**
     * A smaller value means higher on screen, which is how the tests assert list order.
     */
    private fun top(text: String) = rule.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.top

    /** Saves events as the app does and restarts the activity so that it loads them. */
    private fun restartWith(vararg events: CalendarEvent) {
        // Writing through CalendarStorage keeps the stored format the same as the app's own.
        CalendarStorage(rule.activity).saveEvents(events.toList())
        rule.activityRule.scenario.recreate()
    }

    /**
     * Assumes the app opens on the current month and that months are only changed through
     * showMonth, otherwise the count drifts.
     */
    private var shownMonth = YearMonth.now()

    private fun showMonth(month: YearMonth) {
        // From June 2025 to November 2026 this is 17, giving 17 clicks on Next; a negative count
        // clicks Previous instead.
        val steps = ChronoUnit.MONTHS.between(shownMonth, month)
        repeat(Math.abs(steps).toInt()) { click(if (steps > 0) "Next ›" else "‹ Previous") }
        shownMonth = month
    }

    private fun fillEditor(title: String, time: String) {
        // Each field is cleared first because performTextInput appends and an edited event's
        // editor already holds text.
        rule.onNodeWithText("Title").performTextClearance()
        rule.onNodeWithText("Title").performTextInput(title)
        rule.onNodeWithText("Time (like 08:30, blank for all day)").performTextClearance()
        rule.onNodeWithText("Time (like 08:30, blank for all day)").performTextInput(time)
        click("Save")
    }

    @Test
    fun monthButtonsAndDayTapsShowHolidaysPerLanguage() {
        val format = java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.US)
        // The clicks net to zero months, leaving the current month on screen as shownMonth
        // expects.
        click("Next ›")
        shows(YearMonth.now().plusMonths(1).format(format))
        click("‹ Previous")
        click("‹ Previous")
        shows(YearMonth.now().minusMonths(1).format(format))
        click("Next ›")

        showMonth(YearMonth.of(2026, 11))
        click("26")
        rule.onNodeWithText("26").assertIsSelected()
        shows("Thanksgiving Day")

        showMonth(YearMonth.of(2026, 10))
        click("1")
        click("Settings")
        // Switching language inside Settings re-labels the dialog immediately, so its close button
        // is found by the new text.
        click("中文")
        click("完成")
        shows("国庆节")
        shows("国庆假期")
    }

    @Test
    fun addEditAndDeleteEventsAndRefuseBadDrafts() {
        click("Add event")
        // An empty title is refused before the time is checked.
        fillEditor("", "")
        says("Please enter a title.")
        // A time in the right shape but outside the clock is refused too.
        fillEditor("Take pills", "25:99")
        says("Time must look like 08:30, or stay blank for all day.")
        fillEditor("Take pills", "09:30")
        says("Saved")
        click("Add event")
        click("Family")
        fillEditor("Family lunch", "")
        says("Saved")
        // The all-day event, though saved second, is listed above the 09:30 one.
        assertTrue(top("All day") < top("09:30"))

        // Tapping an event's title opens the editor on it, so this save renames the event rather
        // than adding one.
        click("Take pills")
        fillEditor("Take vitamins", "09:30")
        says("Saved")
        click("Family lunch")
        click("Delete")
        says("Deleted")
        // Recreating shows that both the rename and the delete reached storage.
        rule.activityRule.scenario.recreate()
        shows("Take vitamins")
        rule.onNodeWithText("Family lunch").assertDoesNotExist()
        assertEquals(listOf("Take vitamins"), CalendarStorage(rule.activity).loadEvents().map { it.title })
    }

    @Test
    fun agendaListsDaysInOrderAndOpensEvents() {
        val later = today.plusDays(3)
        // Seeded out of order, so the assertions below test the sorting: days by date, and events
        // within a day by time.
        restartWith(
            CalendarEvent(1, later, "15:00", "Doctor", EventCategory.HEALTH),
            CalendarEvent(2, today, "10:00", "Walk", EventCategory.LIFE),
            CalendarEvent(3, later, "08:00", "Tea", EventCategory.FAMILY),
        )
        click("Events")
        val todayLabel = dateLabel(today, AppLanguage.ENGLISH)
        assertTrue(top(todayLabel) < top(dateLabel(later, AppLanguage.ENGLISH)))
        assertTrue(top("Tea") < top("Doctor"))
        // Today's header has its own background in normal mode and black in high contrast.
        assertEquals(0xFFFFF2CC.toInt(), colourBeside(todayLabel))
        click("Settings")
        click("High contrast")
        assertEquals(android.graphics.Color.BLACK, colourBeside(todayLabel))

        // Tapping a date header in the list selects that day in the month view.
        rule.onNodeWithText(dateLabel(later, AppLanguage.ENGLISH), useUnmergedTree = true).performClick()
        click("Month")
        rule.onNodeWithText(later.dayOfMonth.toString()).assertIsSelected()

        click("Events")
        click("Walk")
        rule.onNodeWithText("Title").assertTextContains("Walk")
    }

    @Test
    fun overviewShowsSevenDaysFromToday() {
        // One event three days on, so six of the seven listed days are empty.
        restartWith(CalendarEvent(1, today.plusDays(2), "", "Market", EventCategory.LIFE))
        click("Overview")
        (0L..6L).forEach { shows(weekdayShort(today.plusDays(it), AppLanguage.ENGLISH)) }
        assertEquals(6, rule.onAllNodesWithText("No events").fetchSemanticsNodes().size)
        rule.onNodeWithText(today.plusDays(1).dayOfMonth.toString(), useUnmergedTree = true).performClick()
        click("Month")
        rule.onNodeWithText(today.plusDays(1).dayOfMonth.toString()).assertIsSelected()

        click("Overview")
        // The merged row text joins the time label and the title.
        click("All day Market")
        shows("Edit event")
    }

    @Test
    fun searchListsMatchesAndOpensOne() {
        restartWith(
            CalendarEvent(1, today.plusDays(5), "18:00", "Call Anna", EventCategory.FAMILY),
            CalendarEvent(2, today, "09:00", "Pharmacy", EventCategory.MEDICINE),
            CalendarEvent(3, today.plusDays(1), "", "call the plumber", EventCategory.LIFE),
        )
        click("Search")
        shows("Type a word from an event's title.")
        // Matching ignores case; results are ordered by date, so tomorrow's plumber appears above
        // Anna five days on, and Pharmacy is left out.
        rule.onNodeWithText("Words in the title").performTextInput("CALL")
        assertTrue(top("call the plumber") < top("Call Anna"))
        rule.onNodeWithText(dateLabel(today, AppLanguage.ENGLISH) + " · 09:00 · Medicine").assertDoesNotExist()
        shows(dateLabel(today.plusDays(5), AppLanguage.ENGLISH) + " · 18:00 · Family")
        // Appended text makes the query CALLx, which nothing matches.
        rule.onNodeWithText("Words in the title").performTextInput("x")
        shows("No matching events.")
        rule.onNodeWithText("Words in the title").performTextClearance()
        rule.onNodeWithText("Words in the title").performTextInput("anna")
        click("Call Anna")
        shows("Edit event")
        // Opening a result also closes the search screen.
        rule.onNodeWithText("Search events").assertDoesNotExist()
    }

    @Test
    fun readsTheSelectedDayAloud() {
        restartWith(
            CalendarEvent(1, today, "14:00", "Nap", EventCategory.LIFE),
            CalendarEvent(2, today, "08:00", "Pills", EventCategory.MEDICINE),
        )
        // The shadow captures what the app hands to the speech engine without producing sound.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        val audio = rule.activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        click("Read aloud")
        // Nothing is spoken until the engine reports successful initialisation.
        assertNull(tts.lastSpokenText)
        rule.runOnUiThread { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }
        val spoken = tts.lastSpokenText
        // The spoken text starts with the date label and lists the day's events by time, even
        // though Nap was saved first.
        assertTrue(spoken, spoken.startsWith(dateLabel(today, AppLanguage.ENGLISH)) && spoken.endsWith("08:00 Pills. 14:00 Nap"))

        // An error on the utterance id the app uses for the selected day turns into a snackbar.
        rule.runOnUiThread { tts.utteranceProgressListener.onError("selected-day") }
        says("Speech stopped. Please check media volume or text-to-speech settings.")

        // Clearing first means the final null check proves that nothing was spoken at zero volume.
        tts.clearLastSpokenText()
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        click("Read aloud")
        says("Media volume is off. Please turn it up.")
        assertNull(tts.lastSpokenText)
    }

    @Test
    fun settingsApplyAtOnceAndSurviveARestart() {
        click("Settings")
        click("A+")
        // One press of A+ reads 124%.
        shows("124%")
        click("High contrast")
        click("日本語")
        click("Done")
        shows("一覧")
        rule.activityRule.scenario.recreate()
        // The language, text size and contrast all come back after a restart.
        shows("一覧")
        click("Settings")
        shows("124%")
        rule.onNodeWithText("High contrast").assertIsOn()
    }
}
