/*
 * Renders one day row of the agenda's lazy list. The item function takes the date at the requested
 * index and sorts that date's events with AgendaEventTimeComparator. It then draws a full-width
 * bordered card that selects the date when tapped, and AgendaDayContent draws the card's body.
 * Before drawing, it folds the scope and index change state into a dirty mask so that an unchanged
 * row can be skipped. It wraps the card in a replace group, with trace events around it when
 * tracing is on.
 */
package app.dalralor.seniorcalendar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Holds what one agenda row needs: the lazy list indexes items, and eventMap supplies each day's
 * events.
 */
@Suppress("UNCHECKED_CAST")
class AgendaItemContent(
    private val items: List<LocalDate>,
    private val eventMap: Map<LocalDate, List<CalendarEvent>>,
    private val onSelectDate: (LocalDate) -> Unit,
    private val today: LocalDate,
    private val highContrast: Boolean,
    private val language: AppLanguage,
    private val onEditEvent: (CalendarEvent) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark whether the scope and the index changed so the item can be skipped
        var dirty = changed
        // Bits 6 are zero when the caller did not report the scope's state, so the composer is
        // asked, and 4 marks it changed while 2 marks it unchanged.
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The row skips only when bit 1 is clear and bits 2, 16 and 128 are set. For example,
        // changed 128 with scope and index both unchanged gives dirty 146, and a skipping composer
        // then jumps to the group end before any group is opened.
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
        // This throws if the index lies outside items, and a date with no entry in eventMap gets
        // an empty event list.
        val date = items[index]
        // This must be closed by endReplaceGroup below on every path that opens it.
        composer.startReplaceGroup(481351337)
        sourceInformation(
            composer,
            "CN(date)*1548@60405L22,1549@60467L159,1552@60714L11,1553@60749L2841,1545@60296L3294:CalendarApp.kt#3631oh"
        )
        // Composables run only in a composable lambda, called with the composer and changed bits.
        val content: @Composable () -> Unit = {
            val dayEvents = eventMap[date].orEmpty().sortedWith(AgendaEventTimeComparator())
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelectDate(date) },
                colors =
                    CardDefaults.cardColors(
                        containerColor =
                            if (date == today && !highContrast) {
                                // Today's card is tinted only outside high-contrast mode, and high
                                // contrast keeps the plain surface color.
                                CanvasWarm
                            } else {
                                MaterialTheme.colorScheme.surface
                            }
                    ),
                border =
                    BorderStroke(
                        1.dp,
                        MaterialTheme.colorScheme.outline
                    ),
                content =
                    erasedCast<@Composable ColumnScope.() -> Unit>(rememberComposableLambda(
                        -1112672092,
                        true,
                        AgendaDayContent(date, language, dayEvents, highContrast, onEditEvent)
                    ))
            )
        }
        (content as (Composer, Int) -> Unit)(composer, changed)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
