/*
 * Wraps the top-level deleteDraft function as a no-argument callback, capturing the event list,
 * storage, coroutine scope, editor state and snackbar host when it is constructed. Each call
 * forwards these same references, so deleteDraft reads the state values as they are at call time.
 */
package app.dalralor.seniorcalendar

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class DeleteDraftAction(
    private val events: SnapshotStateList<CalendarEvent>,
    private val storage: CalendarStorage,
    private val scope: CoroutineScope,
    private val editingEventId: MutableState<Long>,
    private val editorOpen: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val language: MutableState<AppLanguage>,
) : () -> Unit {
    override fun invoke() {
        deleteDraft(
            events,
            storage,
            scope,
            editingEventId,
            editorOpen,
            snackbarHostState,
            language,
        )
    }
}
