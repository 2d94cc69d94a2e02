/*
 * Builds the calendar's whole Compose screen. SeniorCalendarApp loads events and settings from
 * CalendarStorage into remembered state, applies the theme and text scale, and switches among the
 * month, agenda and two-column views. All views share one set of MutableState holders for the
 * selected date, the visible month and the event draft. They receive the holders themselves, so a
 * tap in any view or in search can fill the draft and bring up the month editor. saveDraft and
 * deleteDraft change the in-memory list, write the whole list back to storage and confirm with a
 * snackbar. speakSelectedDay reads the selected day aloud through one TextToSpeech engine and
 * queues the text until that engine is ready.
 */
package app.dalralor.seniorcalendar

import android.content.Context
import android.media.AudioManager
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared palette. Amber marks holiday names, today's border and the event dots, while Muted is
 * used for weekday heads and empty-state hints.
 */
val Muted = Color(0xFF767676)
val OliveDeep = Color(0xFF4B5B1E)
val LineColor = Color(0xFFD9D0BC)
val CanvasWarm = Color(0xFFFFF2CC)
val Sand = Color(0xFFF4EAD5)
val Cream = Color(0xFFFFFDF7)
val Amber = Color(0xFFB86E00)

/** editingEventId holds this while the editor drafts a new event. */
private const val NEW_EVENT = -1L

/** The selected day's events are read aloud under this utterance id, so errors reach SpeechErrorListener. */
private const val UTTERANCE_ID = "selected-day"

/** Chinese text for CHINESE, English for the other languages. */
fun tr(language: AppLanguage, zh: String, en: String): String =
    if (language == AppLanguage.CHINESE) zh else en

/**
 * The same locale serves both date formatting and the TextToSpeech language in speak.
 */
fun localeOf(language: AppLanguage): Locale = when (language) {
    AppLanguage.CHINESE -> Locale.SIMPLIFIED_CHINESE
    AppLanguage.ENGLISH -> Locale.US
    AppLanguage.JAPANESE -> Locale.JAPAN
}

/**
 * English puts the full weekday first. Chinese and Japanese put the year first and the weekday
 * last, and Japanese uses the short weekday inside parentheses.
 */
fun dateLabel(date: LocalDate, language: AppLanguage): String = date.format(
    DateTimeFormatter.ofPattern(
        when (language) {
            AppLanguage.CHINESE -> "yyyy年M月d日 EEEE"
            AppLanguage.ENGLISH -> "EEEE, MMMM d, yyyy"
            AppLanguage.JAPANESE -> "yyyy年M月d日(E)"
        },
        localeOf(language)
    )
)

/**
 * Gives the short weekday name in the language's locale. The month grid uses it for its seven
 * column heads, Monday first.
 */
fun weekdayShort(date: LocalDate, language: AppLanguage): String =
    date.dayOfWeek.getDisplayName(TextStyle.SHORT, localeOf(language))

/** High contrast gives light tones that read on the black cards. */
fun categoryColor(category: EventCategory, highContrast: Boolean): Color = when (category) {
    EventCategory.MEDICINE -> if (highContrast) Color(0xFFFF8A80) else Color(0xFFB3261E)
    EventCategory.HEALTH -> if (highContrast) Color(0xFF82B1FF) else Color(0xFF1558B0)
    EventCategory.LIFE -> if (highContrast) Color(0xFFB9F6CA) else Color(0xFF2E7D32)
    EventCategory.FAMILY -> if (highContrast) Color(0xFFEA80FC) else Color(0xFF7B1FA2)
}

/** What the overview reads of the screen's state. */
data class UiState(
    val events: List<CalendarEvent>,
    val selectedDate: LocalDate,
    val highContrast: Boolean,
    val scrollSpeed: Float,
)

/**
 * Keeps the order of ui.events and does no sorting by time.
 */
fun visibleEvents(ui: UiState, date: LocalDate): List<CalendarEvent> = ui.events.filter { it.date == date }

/** A vertically scrolling column. The app has no scroll-speed setting and always passes 1. */
@Composable
fun ScrollHost(speed: Float, content: @Composable ColumnScope.() -> Unit) {
    // rememberScrollState keeps the scroll position across recompositions of the same host.
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), content = content)
}

/**
 * An unchecked cast through a type parameter. A ComposableLambda is every FunctionN at once, so a
 * plain `as` to a composable function type fails Kotlin's arity check at run time.
 */
@Suppress("UNCHECKED_CAST")
fun <T> erasedCast(value: Any): T = value as T

/**
 * Root composable. Every holder is remembered once, so storage is read only on the first
 * composition. After that the holders are the source of truth, and each handler that changes a
 * setting or the event list writes it back itself.
 */
@Composable
fun SeniorCalendarApp() {
    val context = LocalContext.current
    val storage = remember { CalendarStorage(context) }
    // A snapshot list, so adds, removals and replacements recompose every reader: the month dots,
    // the day panel, the agenda grouping and search.
    val events = remember { storage.loadEvents().toMutableStateList() }
    val language = remember { mutableStateOf(storage.loadLanguage()) }
    // fontScale is a percentage, where 100 means the system text size.
    val fontScale = remember { mutableStateOf(storage.loadFontScale()) }
    val highContrast = remember { mutableStateOf(storage.loadHighContrast()) }
    // The selected day and the visible month always start at today and its month, and they are
    // never saved.
    val selectedDate = remember { mutableStateOf(LocalDate.now()) }
    val visibleMonth = remember { mutableStateOf(YearMonth.now()) }
    val activeView = remember { mutableStateOf(CalendarView.MONTH) }
    // editingEventId holds the id of the event being edited, or NEW_EVENT for a fresh draft. The
    // draft holders below keep the editor's text until saveDraft reads them.
    val editingEventId = remember { mutableStateOf(NEW_EVENT) }
    val draftTitle = remember { mutableStateOf("") }
    val draftTime = remember { mutableStateOf("") }
    val draftCategory = remember { mutableStateOf(EventCategory.LIFE) }
    val editorOpen = remember { mutableStateOf(false) }
    // A counter, not a flag. Each increment asks MonthScreen to scroll the day panel into view,
    // and the starting value 0 means no request.
    val detailScrollRequest = remember { mutableStateOf(0) }
    var searchOpen by remember { mutableStateOf(false) }
    var settingsOpen by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // ttsReady and ttsInitFailed are set only by the engine's init callback. pendingSpeech holds
    // at most one text and locale, and an empty text means nothing is waiting.
    val ttsReady = remember { mutableStateOf(false) }
    val ttsInitFailed = remember { mutableStateOf(false) }
    val pendingSpeech = remember { mutableStateOf("" to Locale.getDefault()) }
    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    val tts = remember {
        // The init callback needs the engine, but the constructor has not returned yet when the
        // callback is written. So it reads engine, which also assigns just after construction, and
        // ?.let covers a callback that arrives before that assignment.
        var engine: TextToSpeech? = null
        TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                ttsReady.value = true
                val (text, locale) = pendingSpeech.value
                if (text.isNotEmpty()) {
                    // The queue is emptied before speaking, so a later check finds nothing
                    // waiting. A request made while the engine was still starting overwrote any
                    // earlier one, so only the last is spoken.
                    pendingSpeech.value = "" to locale
                    engine?.let { speak(it, text, locale) }
                }
            } else {
                ttsInitFailed.value = true
            }
        }.also {
            engine = it
            // The listener is set once, at creation, and receives the language holder rather than
            // its current value.
            it.setOnUtteranceProgressListener(SpeechErrorListener(scope, snackbarHostState, language))
        }
    }
    // Keyed on tts, so the effect runs once for this engine. Compose calls the returned
    // TtsDisposable's dispose when SeniorCalendarApp leaves the composition.
    DisposableEffect(tts) { TtsDisposable(tts) }

    val lang = language.value
    // Moving the visible month together with the date means that picking a day in the agenda or
    // two-column view also turns the month grid to that day's month.
    val selectDate: (LocalDate) -> Unit = {
        selectedDate.value = it
        visibleMonth.value = YearMonth.from(it)
    }
    // Remembered once, with no keys, and given the state holders rather than their values.
    val openEvent = remember {
        OpenExistingEventHandler(
            selectedDate, visibleMonth, editingEventId, draftTitle, draftTime, draftCategory, editorOpen,
            activeView, detailScrollRequest,
        )
    }
    // High contrast swaps in a dark scheme with black surfaces. MonthScreen's cell colors come
    // from this scheme, and categoryColor follows the same flag.
    val colors = if (highContrast.value) {
        darkColorScheme(
            primary = Color.Yellow, onPrimary = Color.Black, background = Color.Black,
            surface = Color.Black, onSurface = Color.White, outline = Color.White,
        )
    } else {
        lightColorScheme(
            primary = OliveDeep, secondaryContainer = CanvasWarm, background = Cream, surface = Color.White,
            surfaceContainerHighest = Sand, outline = LineColor,
        )
    }
    val density = LocalDensity.current
    MaterialTheme(colorScheme = colors) {
        // Only the font scale is overridden, so sp text grows while dp sizes stay put. For
        // example, a system font scale of 1.0 and a setting of 124 give 1.24.
        CompositionLocalProvider(
            LocalDensity provides Density(density.density, density.fontScale * fontScale.value / 100f)
        ) {
            Scaffold(containerColor = colors.background, snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
                Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            tr(lang, "长者日历", "Senior Calendar"),
                            modifier = Modifier.weight(1f),
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // Neither button opens a window. Both set a flag that draws a card inline,
                        // just under the title row.
                        TextButton(onClick = { searchOpen = true }) { Text(tr(lang, "搜索", "Search")) }
                        TextButton(onClick = { settingsOpen = true }) { Text(tr(lang, "设置", "Settings")) }
                    }
                    if (searchOpen) {
                        // Choosing a result first closes search and then opens that event in the
                        // editor. Closing is a separate callback that only clears the flag.
                        SearchDialog(events, lang, { searchOpen = false; openEvent(it) }, { searchOpen = false })
                    }
                    if (settingsOpen) {
                        Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(tr(lang, "设置", "Settings"), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(tr(lang, "字体大小", "Text size"), Modifier.weight(1f))
                                    // Each press moves the setting by 12 and clamps it to 88 to
                                    // 160, then saves it at once. From 100 the reachable values
                                    // are 88, 100, 112, 124, 136, 148 and 160, and 160 plus 12
                                    // stays at 160.
                                    listOf(-12f, 12f).forEach { step ->
                                        TextButton(onClick = {
                                            fontScale.value = (fontScale.value + step).coerceIn(88f, 160f)
                                            storage.saveFontScale(fontScale.value)
                                        }) { Text(if (step < 0) "A−" else "A+") }
                                    }
                                    Text("${fontScale.value.toInt()}%")
                                }
                                Row(
                                    Modifier.toggleable(highContrast.value) {
                                        highContrast.value = it
                                        storage.saveHighContrast(it)
                                    },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(tr(lang, "高对比度", "High contrast"), Modifier.weight(1f))
                                    Switch(checked = highContrast.value, onCheckedChange = null)
                                }
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                    // Picking a language saves it straight away. Every text in the
                                    // tree reads lang, so the whole screen recomposes in the new
                                    // language.
                                    AppLanguage.entries.forEach { option ->
                                        FilterChip(
                                            selected = lang == option,
                                            onClick = {
                                                language.value = option
                                                storage.saveLanguage(option)
                                            },
                                            label = {
                                                Text(
                                                    when (option) {
                                                        AppLanguage.CHINESE -> "中文"
                                                        AppLanguage.ENGLISH -> "English"
                                                        AppLanguage.JAPANESE -> "日本語"
                                                    }
                                                )
                                            },
                                        )
                                    }
                                }
                                TextButton(onClick = { settingsOpen = false }) { Text(tr(lang, "完成", "Done")) }
                            }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        CalendarView.entries.forEach { view ->
                            FilterChip(
                                selected = activeView.value == view,
                                onClick = { activeView.value = view },
                                label = { Text(if (fontScale.value > 130f) view.shortLabel(lang) else view.label(lang)) },
                            )
                        }
                    }
                    // Only the active view is composed. The month view alone holds the day panel
                    // and the editor, which is why openExistingEvent switches back to it.
                    when (activeView.value) {
                        CalendarView.MONTH -> MonthScreen(
                            events, storage, scope, snackbarHostState, language, selectedDate, visibleMonth,
                            editingEventId, draftTitle, draftTime, draftCategory, editorOpen, detailScrollRequest,
                            highContrast.value, selectDate, openEvent,
                            SpeakSelectedDayAction(
                                events, scope, selectedDate, language, ttsInitFailed, snackbarHostState, ttsReady,
                                pendingSpeech, tts, audioManager,
                            ),
                        )
                        CalendarView.AGENDA -> {
                            // groupBy keeps each day's events in list order, not time order. The
                            // sorted keys put the days in date order, and days without events do
                            // not appear.
                            val eventMap = events.groupBy { it.date }
                            val dates = eventMap.keys.sorted()
                            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                // Each date appears once as a groupBy key, so it serves as a
                                // unique item key. LocalDate.now() is read again on every
                                // recomposition of this view.
                                items(
                                    dates.size,
                                    { dates[it] },
                                    AgendaItemContentType({ null }, dates),
                                    AgendaItemContent(
                                        dates, eventMap, selectDate, LocalDate.now(), highContrast.value, lang, openEvent,
                                    ) as @Composable LazyItemScope.(Int) -> Unit,
                                )
                            }
                        }
                        // scrollSpeed is always 1f here.
                        CalendarView.TWO_COLUMN -> TwoColumnView(
                            UiState(events, selectedDate.value, highContrast.value, 1f), lang, selectDate, openEvent,
                        )
                    }
                }
            }
        }
    }
}

/** The month grid, then the selected day's panel and the event editor under it. */
@Composable
private fun ColumnScope.MonthScreen(
    events: SnapshotStateList<CalendarEvent>,
    storage: CalendarStorage,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    language: MutableState<AppLanguage>,
    selectedDate: MutableState<LocalDate>,
    visibleMonth: MutableState<YearMonth>,
    editingEventId: MutableState<Long>,
    draftTitle: MutableState<String>,
    draftTime: MutableState<String>,
    draftCategory: MutableState<EventCategory>,
    editorOpen: MutableState<Boolean>,
    detailScrollRequest: MutableState<Int>,
    highContrast: Boolean,
    onSelectDate: (LocalDate) -> Unit,
    onEditEvent: (CalendarEvent) -> Unit,
    onSpeak: () -> Unit,
) {
    val lang = language.value
    val month = visibleMonth.value
    val today = LocalDate.now()
    // A set, so each grid cell's dot check is a hash lookup rather than a scan of the list.
    val eventDates = events.map { it.date }.toSet()
    val panel = remember { BringIntoViewRequester() }
    // Runs again whenever the counter changes. The greater-than-zero check skips the first
    // composition, when no request has been made yet.
    LaunchedEffect(detailScrollRequest.value) {
        if (detailScrollRequest.value > 0) panel.bringIntoView()
    }
    // weight(1f) gives the scroll area the screen height left below the view chips, so the grid,
    // the panel and the editor scroll together.
    Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Paging only moves the visible month, and the selected day and its panel stay as they
            // were.
            TextButton(onClick = { visibleMonth.value = month.minusMonths(1) }) { Text(tr(lang, "‹ 上个月", "‹ Previous")) }
            Text(
                month.format(DateTimeFormatter.ofPattern(tr(lang, "yyyy年M月", "MMMM yyyy"), localeOf(lang))),
                modifier = Modifier.weight(1f),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            TextButton(onClick = { visibleMonth.value = month.plusMonths(1) }) { Text(tr(lang, "下个月 ›", "Next ›")) }
        }
        // Weeks start on Monday; the cells before day 1 stay blank.
        val monday = month.atDay(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        Row {
            (0L..6L).forEach {
                // The seven days from that Monday give the heads Monday to Sunday in the current
                // locale.
                Text(weekdayShort(monday.plusDays(it), lang), Modifier.weight(1f), color = Muted, fontSize = 13.sp)
            }
        }
        // The leading blanks number the weekday value of day 1 minus 1. A month starting on
        // Wednesday, value 3, gets 2 blank cells before its first day.
        val cells = List<LocalDate?>(month.atDay(1).dayOfWeek.value - 1) { null } +
            (1..month.lengthOfMonth()).map { month.atDay(it) }
        // chunked leaves the last week short. For example, a 31-day month starting on Saturday has
        // 5 blanks and 31 days, which is 36 cells: five full rows and a row of one.
        cells.chunked(7).forEach { week ->
            Row {
                week.forEach { date ->
                    if (date == null) {
                        Spacer(Modifier.weight(1f))
                    } else {
                        val selected = date == selectedDate.value
                        val shape = RoundedCornerShape(10.dp)
                        val textColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
                        Column(
                            Modifier.weight(1f).height(64.dp).padding(1.dp)
                                .background(if (selected) MaterialTheme.colorScheme.primary else Color.Transparent, shape)
                                .then(if (date == today) Modifier.border(2.dp, Amber, shape) else Modifier)
                                .selectable(selected, onClick = SelectDateAction(onSelectDate, date)),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(date.dayOfMonth.toString(), color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            primaryHolidayLabel(date, lang)?.let {
                                Text(it, color = if (selected) textColor else Amber, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                            // The dot means the day has at least one event, whatever their number.
                            if (date in eventDates) Text("●", color = if (selected) textColor else Amber, fontSize = 10.sp)
                        }
                    }
                }
                // Pads the short last week with empty spacers so its cells keep the same width.
                // The 36-cell example gets 6 spacers.
                repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
            }
        }

        val date = selectedDate.value
        // The requester attached here is what the detailScrollRequest effect brings into view.
        Card(Modifier.fillMaxWidth().padding(vertical = 12.dp).bringIntoViewRequester(panel)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(dateLabel(date, lang), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // The panel lists every holiday for the day, while grid cells show only the
                // primary one.
                holidaysFor(date, lang).forEach { Text(it.name, color = Amber, fontWeight = FontWeight.Bold) }
                // Sorted the same way speakSelectedDay sorts, so the panel and the spoken text
                // give events in the same order.
                val dayEvents = events.filter { it.date == date }.sortedWith(SelectedDayEventTimeComparator())
                if (dayEvents.isEmpty()) Text(tr(lang, "暂无安排", "No events"), color = Muted)
                dayEvents.forEach { event ->
                    Row(Modifier.fillMaxWidth().clickable { onEditEvent(event) }.padding(vertical = 4.dp)) {
                        Text(event.spokenTime(lang), Modifier.padding(end = 10.dp), fontWeight = FontWeight.Bold)
                        Text(event.localizedTitle(lang), Modifier.weight(1f))
                        Text(event.category.label(lang), color = categoryColor(event.category, highContrast))
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Resets every draft field and marks the draft as new. Cancel leaves the old
                    // values behind, and they are overwritten only here or by openExistingEvent.
                    Button(onClick = {
                        editingEventId.value = NEW_EVENT
                        draftTitle.value = ""
                        draftTime.value = ""
                        draftCategory.value = EventCategory.LIFE
                        editorOpen.value = true
                    }) { Text(tr(lang, "添加安排", "Add event")) }
                    Button(onClick = onSpeak) { Text(tr(lang, "朗读", "Read aloud")) }
                }
                if (editorOpen.value) {
                    // Decides both the heading and whether Delete appears. A draft whose id no
                    // longer matches any event is treated as new.
                    val existing = events.any { it.id == editingEventId.value }
                    Text(
                        if (existing) tr(lang, "修改安排", "Edit event") else tr(lang, "新安排", "New event"),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    OutlinedTextField(
                        draftTitle.value, { draftTitle.value = it }, Modifier.fillMaxWidth(),
                        label = { Text(tr(lang, "标题", "Title")) }, singleLine = true,
                    )
                    OutlinedTextField(
                        draftTime.value, { draftTime.value = it }, Modifier.fillMaxWidth(),
                        label = { Text(tr(lang, "时间（如 08:30，留空为全天）", "Time (like 08:30, blank for all day)")) },
                        singleLine = true,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        EventCategory.entries.forEach { category ->
                            FilterChip(
                                selected = draftCategory.value == category,
                                onClick = { draftCategory.value = category },
                                label = { Text(category.label(lang)) },
                            )
                        }
                    }
                    // Save is built from the holders, so it reads the draft as it stands when
                    // pressed.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(
                            onClick = SaveDraftAction(
                                scope, events, storage, draftTitle, draftTime, snackbarHostState, language,
                                editingEventId, selectedDate, draftCategory, editorOpen,
                            )
                        ) { Text(tr(lang, "保存", "Save")) }
                        // Delete is offered only when the draft's id matches a stored event.
                        if (existing) {
                            Button(
                                onClick = DeleteDraftAction(
                                    events, storage, scope, editingEventId, editorOpen, snackbarHostState, language,
                                )
                            ) { Text(tr(lang, "删除", "Delete")) }
                        }
                        // Cancel only closes the editor, leaving the draft and the event list
                        // untouched.
                        TextButton(onClick = { editorOpen.value = false }) { Text(tr(lang, "取消", "Cancel")) }
                    }
                }
            }
        }
    }
}

/** A search panel: the events whose title holds the query, by date and then time. */
@Composable
fun SearchDialog(
    events: List<CalendarEvent>,
    language: AppLanguage,
    onSelect: (CalendarEvent) -> Unit,
    onDismiss: () -> Unit,
) {
    // The query is local to the panel, so it starts empty each time search opens.
    var query by remember { mutableStateOf("") }
    val results = if (query.isBlank()) {
        emptyList()
    } else {
        // Matches the trimmed query against the stored title, not localizedTitle, ignoring case. A
        // query of spaces counts as blank and shows the hint instead.
        events.filter { it.title.contains(query.trim(), ignoreCase = true) }
            .sortedWith(compareBy({ it.date }, { it.time }))
    }
    Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr(language, "搜索安排", "Search events"), Modifier.weight(1f), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                TextButton(onClick = onDismiss) { Text(tr(language, "关闭", "Close")) }
            }
            OutlinedTextField(
                query, { query = it }, Modifier.fillMaxWidth(),
                label = { Text(tr(language, "标题中的字词", "Words in the title")) }, singleLine = true,
            )
            when {
                query.isBlank() -> Text(tr(language, "请输入要找的安排标题", "Type a word from an event's title."), color = Muted)
                results.isEmpty() -> Text(tr(language, "没有找到相关安排", "No matching events."), color = Muted)
            }
            LazyColumn(Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items are keyed by event id, so rows keep their identity as the results narrow
                // while the user types.
                items(
                    results.size,
                    SearchItemKey({ it.id }, results),
                    SearchItemContentType(SearchItemNoContentType, results),
                    SearchItemContent(results, onSelect, language) as @Composable LazyItemScope.(Int) -> Unit,
                )
            }
        }
    }
}

fun saveDraft(
    scope: CoroutineScope,
    events: SnapshotStateList<CalendarEvent>,
    storage: CalendarStorage,
    draftTitle: MutableState<String>,
    draftTime: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    language: MutableState<AppLanguage>,
    editingEventId: MutableState<Long>,
    selectedDate: MutableState<LocalDate>,
    draftCategory: MutableState<EventCategory>,
    editorOpen: MutableState<Boolean>,
) {
    // Both fields are trimmed, so a title of spaces is refused and the stored time has no
    // surrounding blanks.
    val title = draftTitle.value.trim()
    val time = draftTime.value.trim()
    val refusal = when {
        title.isEmpty() -> tr(language.value, "请填写标题", "Please enter a title.")
        !isValidTime(time) -> tr(language.value, "时间格式应为 08:30，全天请留空", "Time must look like 08:30, or stay blank for all day.")
        else -> null
    }
    // On refusal the editor stays open and keeps the draft. The snackbar is launched in scope
    // because showSnackbar suspends.
    if (refusal != null) {
        scope.launch { snackbarHostState.showSnackbar(refusal) }
        return
    }
    // index is -1 when no event has editingEventId, as after Add event sets NEW_EVENT, and the
    // draft then becomes a new event.
    val index = events.indexOfFirst { it.id == editingEventId.value }
    // A new id is one above the largest in the list, or 1 when the list is empty. For example, ids
    // 3 and 7 give 8.
    val id = if (index >= 0) editingEventId.value else (events.maxOfOrNull { it.id } ?: 0L) + 1
    // The event takes the currently selected day as its date, so if another day was chosen while
    // the editor was open, an edited event moves to that day.
    val event = CalendarEvent(id, selectedDate.value, time, title, draftCategory.value)
    if (index >= 0) events[index] = event else events += event
    // The whole list is written to storage before the editor closes.
    storage.saveEvents(events)
    editorOpen.value = false
    scope.launch { snackbarHostState.showSnackbar(tr(language.value, "已保存", "Saved")) }
}

fun deleteDraft(
    events: SnapshotStateList<CalendarEvent>,
    storage: CalendarStorage,
    scope: CoroutineScope,
    editingEventId: MutableState<Long>,
    editorOpen: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    language: MutableState<AppLanguage>,
) {
    // removeAll drops every event with that id, and it is also safe when none matches.
    events.removeAll { it.id == editingEventId.value }
    storage.saveEvents(events)
    editorOpen.value = false
    scope.launch { snackbarHostState.showSnackbar(tr(language.value, "已删除", "Deleted")) }
}

/**
 * Fills the editor from one event and shows it. It sets the day and month first, so the panel and
 * grid show the event's day, then copies the event into the draft holders and opens the editor.
 */
fun openExistingEvent(
    selectedDate: MutableState<LocalDate>,
    visibleMonth: MutableState<YearMonth>,
    editingEventId: MutableState<Long>,
    draftTitle: MutableState<String>,
    draftTime: MutableState<String>,
    draftCategory: MutableState<EventCategory>,
    editorOpen: MutableState<Boolean>,
    activeView: MutableState<CalendarView>,
    detailScrollRequest: MutableState<Int>,
    event: CalendarEvent,
) {
    selectedDate.value = event.date
    visibleMonth.value = YearMonth.from(event.date)
    editingEventId.value = event.id
    draftTitle.value = event.title
    draftTime.value = event.time
    draftCategory.value = event.category
    editorOpen.value = true
    // The month view holds the selected day's panel and the editor.
    activeView.value = CalendarView.MONTH
    // Incrementing always changes the value, so the scroll effect runs again even when the same
    // event is opened twice.
    detailScrollRequest.value++
}

fun speakSelectedDay(
    events: SnapshotStateList<CalendarEvent>,
    scope: CoroutineScope,
    selectedDate: MutableState<LocalDate>,
    language: MutableState<AppLanguage>,
    ttsInitFailed: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    ttsReady: MutableState<Boolean>,
    pendingSpeech: MutableState<Pair<String, Locale>>,
    tts: TextToSpeech,
    audioManager: AudioManager,
) {
    val lang = language.value
    val date = selectedDate.value
    val dayEvents = events.filter { it.date == date }.sortedWith(SelectedDayEventTimeComparator())
    // Builds the date label, each holiday name, then either the no-events line or time and title
    // per event, joined with the language's full stop.
    val text = buildList {
        add(dateLabel(date, lang))
        holidaysFor(date, lang).forEach { add(it.name) }
        if (dayEvents.isEmpty()) add(tr(lang, "暂无安排", "No events"))
        dayEvents.forEach { add(it.spokenTime(lang) + " " + it.localizedTitle(lang)) }
    }.joinToString(tr(lang, "。", ". "))
    // The checks run in order. Engine failure and zero media volume only show a snackbar and drop
    // the text. Text is queued only when the engine is still starting, so nothing is queued while
    // muted.
    when {
        ttsInitFailed.value -> scope.launch {
            snackbarHostState.showSnackbar(tr(lang, "本机无法使用语音朗读", "Speech is not available on this device."))
        }
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 -> scope.launch {
            snackbarHostState.showSnackbar(tr(lang, "媒体音量为零，请调高音量", "Media volume is off. Please turn it up."))
        }
        // Replaces any text queued earlier, so only the latest request is spoken once the init
        // callback runs.
        !ttsReady.value -> pendingSpeech.value = text to localeOf(lang)
        else -> speak(tts, text, localeOf(lang))
    }
}

private fun speak(tts: TextToSpeech, text: String, locale: Locale) {
    // The language is set on every call because the app language can change between requests.
    tts.language = locale
    // QUEUE_FLUSH cuts off any speech still playing. The fixed utterance id ties each request to
    // the listener set at creation.
    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID)
}
