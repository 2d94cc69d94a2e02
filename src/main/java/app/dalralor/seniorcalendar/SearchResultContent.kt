/*
 * Draws the inside of a search result card as a padded column. The column shows the event's
 * localized title in bold, then a smaller muted line that joins the date label, the spoken time
 * and the category label with middle dots. The invoke method first decides from the changed bits
 * whether to run at all; if it does not run, it skips to the end of its group.
 */
package app.dalralor.seniorcalendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Suppress("UNCHECKED_CAST")
internal class SearchResultContent(
    private val event: CalendarEvent,
    private val language: AppLanguage
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C1877@74493L717:CalendarApp.kt#3631oh")
        // Changed 16 gives false here, so a skipping composer may skip the body, while changed 17
        // makes the first argument true and the body runs.
        if (!composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                333622086,
                changed,
                -1,
                "app.dalralor.seniorcalendar.SearchDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CalendarApp.kt:1877)"
            )
        }
        // Composables run only in a composable lambda, called with the composer and changed bits.
        val content: @Composable () -> Unit = {
            Column(modifier = Modifier.padding(10.dp)) {
                Text(
                    text = event.localizedTitle(language),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                // The line reads as date label · spoken time · category label, with each part
                // produced for the chosen language.
                Text(
                    text = dateLabel(event.date, language) + " · " + event.spokenTime(language) + " · " +
                            event.category.label(language),
                    modifier = Modifier.padding(top = 3.dp),
                    color = Muted,
                    fontSize = 12.sp
                )
            }
        }
        (content as (Composer, Int) -> Unit)(composer, changed)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
