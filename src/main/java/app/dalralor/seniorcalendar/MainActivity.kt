/*
 * Starts the app by setting edge-to-edge system bar styles and then handing the window's content
 * to SeniorCalendarApp.
 */
package app.dalralor.seniorcalendar

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.graphics.toArgb

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navigation bar uses Cream as its scrim in light mode and the status bar's own colour
        // in dark mode.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(0xFF10283B.toInt()),
            navigationBarStyle = SystemBarStyle.light(
                scrim = Cream.toArgb(),
                darkScrim = 0xFF10283B.toInt(),
            ),
        )
        setContent {
            SeniorCalendarApp()
        }
    }
}
