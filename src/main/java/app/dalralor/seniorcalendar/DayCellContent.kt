/*
 * Renders a one-week planner: seven day cards from the current date onward, in a fixed-height grid
 * inside a ScrollHost that uses the UI state's scroll speed. Each card reads the selected date,
 * the high-contrast flag and the visible events from UiState. Taps go back out through two
 * callbacks: a card tap sends its date to onSelectDate, and an event-line tap sends that event to
 * onEditEvent. No state is kept here, so the highlighted card changes only after the caller
 * updates ui.selectedDate.
 */
package app.dalralor.seniorcalendar

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** Seven-day grid starting today; each card shows the day number, holiday and up to two events. */
@Composable
fun TwoColumnView(
    ui: UiState,
    language: AppLanguage,
    onSelectDate: (LocalDate) -> Unit,
    onEditEvent: (CalendarEvent) -> Unit
) {
    // The date is read again on every recomposition, so once midnight passes the week moves
    // forward at the next recomposition.
    val today = LocalDate.now()
    // The closed range 0..6 gives seven dates; if today is the 28th of a 30-day month, the cards
    // read 28, 29, 30, 1, 2, 3, 4.
    val dates = (0L..6L).map { today.plusDays(it) }
    ScrollHost(ui.scrollSpeed) {
        Text(if (language == AppLanguage.CHINESE) "我们本周安排" else "OUR PLANNING WEEK", color = OliveDeep, fontSize = 29.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Serif)
        Text(if (language == AppLanguage.CHINESE) "当天留出一点阳光的位置" else "Today keeps a small patch of sunlight", color = Muted, fontSize = 15.sp, modifier = Modifier.padding(top = 4.dp, bottom = 16.dp))
        // Seven fixed columns and seven items make a single row, which makes each card narrow,
        // hence the one-line, ellipsized texts below.
        LazyVerticalGrid(
            columns = GridCells.Fixed(7),
            modifier = Modifier.fillMaxWidth().height(410.dp).clip(RoundedCornerShape(22.dp)),
            horizontalArrangement = Arrangement.spacedBy(1.dp),
            verticalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            items(dates) { date ->
                val selected = date == ui.selectedDate
                // Sorting by time before take(2) below makes the card show the day's two
                // earliest events. Any further events get no mention or count.
                val dayEvents = visibleEvents(ui, date).sortedBy { it.time }
                // A selected card gets a 2dp olive border and 16dp corners; the others get a 0.5dp
                // line and square corners.
                Card(
                    modifier = Modifier.fillMaxWidth().height(204.dp).clickable { onSelectDate(date) }
                        .border(if (selected) 2.dp else 0.5.dp, if (selected) OliveDeep else LineColor),
                    shape = RoundedCornerShape(if (selected) 16.dp else 0.dp),
                    colors = CardDefaults.cardColors(if (selected) {
                        // High contrast replaces the warm palette with black for the selected card
                        // and near-black for the others.
                        if (ui.highContrast) Color.Black else CanvasWarm
                    } else {
                        // The colour alternates by day-of-month parity rather than by position, so
                        // the 31st and the 1st are both odd and both get Cream side by side.
                        if (ui.highContrast) Color(0xFF121212) else if (date.dayOfMonth % 2 == 0) Sand else Cream
                    }),
                    elevation = CardDefaults.cardElevation(0.dp)
                ) {
                    Column(Modifier.padding(9.dp)) {
                        Row(verticalAlignment = Alignment.Bottom) {
                            Text(date.dayOfMonth.toString(), fontSize = 24.sp, fontWeight = FontWeight.Bold, softWrap = false, maxLines = 1)
                            Text(weekdayShort(date, language), color = Muted, fontSize = 11.sp, modifier = Modifier.padding(start = 5.dp, bottom = 3.dp))
                        }
                        // The holiday line appears only when a label is returned; otherwise no
                        // space is taken.
                        primaryHolidayLabel(date, language)?.let { Text(it, color = Amber, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        // Each event line has its own clickable, so a tap on it goes to
                        // onEditEvent instead of selecting the card's date.
                        if (dayEvents.isEmpty()) Text(tr(language, "暂无安排", "No events"), color = Muted, fontSize = 12.sp, modifier = Modifier.padding(top = 5.dp))
                        else dayEvents.take(2).forEach { event ->
                            Text(
                                "${event.spokenTime(language)} ${event.localizedTitle(language)}",
                                color = categoryColor(event.category, ui.highContrast),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.fillMaxWidth().clickable { onEditEvent(event) }.padding(top = 5.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
