/*
 * Packages saveDraft as a no-argument callback that captures the coroutine scope, the event list,
 * storage, the draft fields, the selected date, the editor flag and the snackbar host. Calling it
 * passes every captured holder to saveDraft, which receives the live MutableState objects rather
 * than snapshots of their values.
 */
package app.dalralor.seniorcalendar

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

internal class SaveDraftAction(
    private val scope: CoroutineScope,
    private val events: SnapshotStateList<CalendarEvent>,
    private val storage: CalendarStorage,
    private val draftTitle: MutableState<String>,
    private val draftTime: MutableState<String>,
    private val snackbarHostState: SnackbarHostState,
    private val language: MutableState<AppLanguage>,
    private val editingEventId: MutableState<Long>,
    private val selectedDate: MutableState<LocalDate>,
    private val draftCategory: MutableState<EventCategory>,
    private val editorOpen: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The arguments follow saveDraft's order, which matches the constructor. draftTitle and
     * draftTime are both MutableState<String>, so reordering one list without the other would
     * silently swap them.
     */
    override fun invoke() {
        saveDraft(
            scope,
            events,
            storage,
            draftTitle,
            draftTime,
            snackbarHostState,
            language,
            editingEventId,
            selectedDate,
            draftCategory,
            editorOpen,
        )
    }
}
