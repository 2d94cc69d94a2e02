/*
 * Packages speakSelectedDay as a no-argument callback. It holds the event list, selected date and
 * language to describe, along with the TextToSpeech engine, the AudioManager, the snackbar host
 * and the readiness holders. ttsReady, ttsInitFailed and pendingSpeech are shared by reference, so
 * any write speakSelectedDay makes to them is visible to other code holding the same state.
 */
package app.dalralor.seniorcalendar

import android.media.AudioManager
import android.speech.tts.TextToSpeech
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

internal class SpeakSelectedDayAction(
    private val events: SnapshotStateList<CalendarEvent>,
    private val scope: CoroutineScope,
    private val selectedDate: MutableState<LocalDate>,
    private val language: MutableState<AppLanguage>,
    private val ttsInitFailed: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val ttsReady: MutableState<Boolean>,
    private val pendingSpeech: MutableState<Pair<String, Locale>>,
    private val tts: TextToSpeech,
    private val audioManager: AudioManager,
) : () -> Unit {
    /**
     * tts and audioManager are the instances captured at construction, so every invocation uses
     * the same engine.
     */
    override fun invoke() {
        speakSelectedDay(
            events,
            scope,
            selectedDate,
            language,
            ttsInitFailed,
            snackbarHostState,
            ttsReady,
            pendingSpeech,
            tts,
            audioManager,
        )
    }
}
