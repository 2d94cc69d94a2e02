/*
 * Draws one day of the agenda list as a column-scoped content function that takes the composer and
 * change bits directly instead of being declared composable. invoke either skips its whole group
 * when nothing changed, or builds a composable lambda and runs it with the same composer and bits.
 * That lambda draws the date label, the day's primary holiday if there is one, and one clickable
 * row per event.
 */
package app.dalralor.seniorcalendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/**
 * The body of one agenda card: the day's label and holiday, then its events, each opening itself
 * through onEditEvent.
 */
@Suppress("UNCHECKED_CAST")
internal class AgendaDayContent(
    private val date: LocalDate,
    private val language: AppLanguage,
    private val dayEvents: List<CalendarEvent>,
    private val highContrast: Boolean,
    private val onEditEvent: (CalendarEvent) -> Unit
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // Bit 0 is the force flag; (changed and 17) equal to 16 means unchanged and not forced.
        if (!composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            // On this path nothing from the constructor is read, and the column drawn last time
            // stays in place.
            composer.skipToGroupEnd()
            return
        }
        // Composables run only in a composable lambda, called with the composer and changed bits.
        val content: @Composable () -> Unit = {
            Column(modifier = Modifier.padding(12.dp)) {
                Text(text = dateLabel(date, language), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // When primaryHolidayLabel gives null, the let body never runs and the card has no
                // holiday line.
                primaryHolidayLabel(date, language)?.let {
                    Text(text = it, color = Amber, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                // Rows keep the order of dayEvents, since nothing here sorts them. A tap anywhere
                // across a row's full width hands that row's event to onEditEvent.
                dayEvents.forEach { event ->
                    Row(Modifier.fillMaxWidth().clickable { onEditEvent(event) }.padding(vertical = 6.dp)) {
                        Text(event.spokenTime(language), Modifier.padding(end = 10.dp), fontWeight = FontWeight.Bold)
                        Text(event.localizedTitle(language), Modifier.weight(1f))
                        Text(event.category.label(language), color = categoryColor(event.category, highContrast))
                    }
                }
            }
        }
        (content as (Composer, Int) -> Unit)(composer, changed)
    }
}
