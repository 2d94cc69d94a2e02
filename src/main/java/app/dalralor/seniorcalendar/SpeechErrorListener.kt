/*
 * Reports text-to-speech failures to the user. Of the three UtteranceProgressListener callbacks,
 * only onError acts: it launches a coroutine on the given scope to show a snackbar whose text is
 * chosen by the current language.
 */
package app.dalralor.seniorcalendar

import android.speech.tts.UtteranceProgressListener
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SpeechErrorListener internal constructor(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val language: MutableState<AppLanguage>,
) : UtteranceProgressListener() {

    /**
     * Start and completion need no feedback, so these are no-ops.
     */
    override fun onStart(utteranceId: String?) = Unit

    override fun onDone(utteranceId: String?) = Unit

    override fun onError(utteranceId: String?) {
        // showSnackbar suspends until the message is dismissed, so it must run inside a coroutine
        // on scope; language.value is read when the error occurs.
        scope.launch {
            snackbarHostState.showSnackbar(
                tr(
                    language.value,
                    "朗读中断，请检查媒体音量或系统语音设置",
                    "Speech stopped. Please check media volume or text-to-speech settings.",
                )
            )
        }
    }
}
