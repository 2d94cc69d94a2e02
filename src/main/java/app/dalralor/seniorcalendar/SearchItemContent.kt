/*
 * Renders one search result in a lazy list. The item function picks the event at the requested
 * index and draws a full-width bordered card. Clicking the card calls onSelect with that event,
 * and SearchResultContent draws its body. It uses the same dirty-mask skip check as the agenda
 * row. It then wraps the card in a replace group, with trace events around it when tracing is
 * active.
 */
package app.dalralor.seniorcalendar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("UNCHECKED_CAST")
class SearchItemContent(
    private val items: List<CalendarEvent>,
    private val onSelect: (CalendarEvent) -> Unit,
    private val language: AppLanguage
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark whether the scope and the index changed so the item can be skipped
        var dirty = changed
        // The composer is queried only when the caller left the scope bits unset, and 4 means
        // changed while 2 means unchanged.
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        // The index is handled the same way: 32 means changed and 16 means unchanged.
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // A skipping composer returns here only when dirty keeps bit 1 clear and has bits 2, 16
        // and 128 set, so that dirty and 147 equals 146.
        if ((dirty and 147) == 146) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
        }
        // This throws if the index lies outside items.
        val event = items[index]
        // The remembered click action is rebuilt only when onSelect or the event changes, so the
        // card keeps the same handler across recompositions.
        composer.startReplaceGroup(1294598419)
        sourceInformation(
            composer,
            "CN(event)*1874@74297L19,1875@74416L11,1876@74463L773,1871@74152L1084:CalendarApp.kt#3631oh"
        )
        // Composables run only in a composable lambda, called with the composer and changed bits.
        val content: @Composable () -> Unit = {
            val onClick = remember(onSelect, event) { SearchResultClickAction(onSelect, event) }
            Card(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onClick),
                border =
                    BorderStroke(
                        1.dp,
                        MaterialTheme.colorScheme.outline
                    ),
                content =
                    erasedCast<@Composable ColumnScope.() -> Unit>(rememberComposableLambda(
                        333622086,
                        true,
                        SearchResultContent(event, language)
                    ))
            )
        }
        (content as (Composer, Int) -> Unit)(composer, changed)
        // This closes the group opened above and must stay paired with startReplaceGroup.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
