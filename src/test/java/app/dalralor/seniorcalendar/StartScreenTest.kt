/*
 * Launches MainActivity and checks that the first screen shows the current month, with today
 * selected and its date label shown. It then renders the whole window into a bitmap and writes it
 * as a PNG, printing the file's path.
 */
package app.dalralor.seniorcalendar

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/** Starts the app from MainActivity and saves its first screen as target/start-screen.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnTodaysMonthWithTodaySelected() {
        val today = LocalDate.now()
        // The month header is compared in US English, matching the app's default language.
        rule.onNodeWithText(today.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US))).assertExists()
        rule.onNodeWithText(today.dayOfMonth.toString()).assertIsSelected()
        rule.onNodeWithText(dateLabel(today, AppLanguage.ENGLISH)).assertExists()

        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the test's working directory; absoluteFile makes the
        // printed path unambiguous.
        val file = File("target/start-screen.png").absoluteFile
        // PNG is lossless, so the quality argument has no effect; use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start screen saved as $file")
    }
}
