/*
 * Stops any current speech and then shuts down the TextToSpeech engine when a DisposableEffect is
 * disposed.
 */
package app.dalralor.seniorcalendar

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

class TtsDisposable(
    private val tts: TextToSpeech,
) : DisposableEffectResult {
    override fun dispose() {
        tts.stop()
        tts.shutdown()
    }
}
