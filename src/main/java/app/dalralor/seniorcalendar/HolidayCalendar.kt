/*
 * Produces the holiday and observance entries for a single calendar day, under one of three
 * language settings that each select a country's rules. holidaysFor sends the date to a
 * per-language builder. Each builder collects HolidayInfo values from fixed month-day tables,
 * weekday-rule dates from nthWeekday and lastWeekday, lunar dates from ChineseCalendar, and
 * computed dates such as Easter and the equinoxes. primaryHolidayLabel ranks that list to pick one
 * name. Nothing is cached: every call rebuilds the tables for the date's year.
 */
package app.dalralor.seniorcalendar

import android.icu.util.Calendar
import android.icu.util.ChineseCalendar
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Month
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Date

/**
 * Duplicate names are removed keeping the first occurrence, so each builder's append order decides
 * which entry survives. An empty list means the day has nothing to show.
 */
fun holidaysFor(date: LocalDate, language: AppLanguage): List<HolidayInfo> = when (language) {
    AppLanguage.CHINESE -> chineseHolidays(date)
    AppLanguage.ENGLISH -> unitedStatesHolidays(date)
    AppLanguage.JAPANESE -> japaneseHolidays(date)
}.distinctBy { it.name }

/**
 * Picks the entry with the lowest rank below, so an adjusted workday beats a public holiday, which
 * beats a festival and then an observance. Ties keep the earlier entry in the list, and an empty
 * list yields null.
 */
fun primaryHolidayLabel(date: LocalDate, language: AppLanguage): String? =
    holidaysFor(date, language).minByOrNull { holiday ->
        when (holiday.kind) {
            HolidayKind.ADJUSTED_WORKDAY -> 0
            HolidayKind.PUBLIC_HOLIDAY -> 1
            HolidayKind.FESTIVAL -> 2
            HolidayKind.OBSERVANCE -> 3
        }
    }?.name

private fun chineseHolidays(date: LocalDate): List<HolidayInfo> {
    val holidays = mutableListOf<HolidayInfo>()
    // Tomorrow's lunar date is needed only to recognise the last day of the lunar year.
    val today = lunarDate(date)
    val tomorrow = lunarDate(date.plusDays(1))

    // Lunar festivals are skipped in a leap month, so a repeated month number cannot produce a
    // second festival. The when stops at its first match, so at most one lunar entry is added. The
    // eve case fires whenever the next day is lunar 1/1, whatever the length of the last month.
    if (!today.isLeapMonth) {
        when {
            today.month == 1 && today.day == 1 -> holidays += publicHoliday("春节")
            today.month == 1 && today.day == 15 -> holidays += festival("元宵节")
            today.month == 5 && today.day == 5 -> holidays += publicHoliday("端午节")
            today.month == 7 && today.day == 7 -> holidays += festival("七夕节")
            today.month == 8 && today.day == 15 -> holidays += publicHoliday("中秋节")
            today.month == 9 && today.day == 9 -> holidays += festival("重阳节")
            today.month == 12 && today.day == 8 -> holidays += festival("腊八节")
            tomorrow.month == 1 && tomorrow.day == 1 -> holidays += festival("除夕")
        }
    }

    // Gregorian fixed days are matched on a (month, day) pair; a day not listed adds nothing.
    when (date.monthValue to date.dayOfMonth) {
        1 to 1 -> holidays += publicHoliday("元旦")
        2 to 14 -> holidays += observance("情人节")
        3 to 8 -> holidays += observance("妇女节")
        3 to 12 -> holidays += observance("植树节")
        4 to 5 -> holidays +=
            if (date.year == 2026) publicHoliday("清明节") else festival("清明节")
        5 to 1 -> holidays += publicHoliday("劳动节")
        5 to 4 -> holidays += observance("青年节")
        6 to 1 -> holidays += observance("儿童节")
        7 to 1 -> holidays += observance("建党节")
        8 to 1 -> holidays += observance("建军节")
        9 to 10 -> holidays += observance("教师节")
        10 to 1 -> holidays += publicHoliday("国庆节")
    }

    // The second Sunday of May and the third Sunday of June are recomputed for the date's own
    // year.
    if (date == nthWeekday(date.year, Month.MAY, DayOfWeek.SUNDAY, 2)) {
        holidays += observance("母亲节")
    }
    if (date == nthWeekday(date.year, Month.JUNE, DayOfWeek.SUNDAY, 3)) {
        holidays += observance("父亲节")
    }

    // Holiday periods and adjusted workdays for 2026.
    if (date.year == 2026) {
        val holidayRanges = listOf(
            LocalDate.of(2026, 1, 1)..LocalDate.of(2026, 1, 3) to "元旦假期",
            LocalDate.of(2026, 2, 15)..LocalDate.of(2026, 2, 23) to "春节假期",
            LocalDate.of(2026, 4, 4)..LocalDate.of(2026, 4, 6) to "清明假期",
            LocalDate.of(2026, 5, 1)..LocalDate.of(2026, 5, 5) to "劳动节假期",
            LocalDate.of(2026, 6, 19)..LocalDate.of(2026, 6, 21) to "端午假期",
            LocalDate.of(2026, 9, 25)..LocalDate.of(2026, 9, 27) to "中秋假期",
            LocalDate.of(2026, 10, 1)..LocalDate.of(2026, 10, 7) to "国庆假期"
        )
        // The ranges are inclusive at both ends and do not overlap, so at most one period name is
        // added.
        holidayRanges.firstOrNull { date in it.first }?.let {
            holidays += HolidayInfo(it.second, HolidayKind.PUBLIC_HOLIDAY)
        }
        val adjustedWorkdays = setOf(
            LocalDate.of(2026, 1, 4),
            LocalDate.of(2026, 2, 14),
            LocalDate.of(2026, 2, 28),
            LocalDate.of(2026, 5, 9),
            LocalDate.of(2026, 9, 20),
            LocalDate.of(2026, 10, 10)
        )
        // primaryHolidayLabel ranks this entry above any other entry on the same day.
        if (date in adjustedWorkdays) {
            holidays += HolidayInfo("调休上班", HolidayKind.ADJUSTED_WORKDAY)
        }
    }

    return holidays
}

private fun unitedStatesHolidays(date: LocalDate): List<HolidayInfo> {
    val holidays = mutableListOf<HolidayInfo>()
    val year = date.year

    // Pairs each holiday's actual date with its name. Entries built from weekday rules already
    // fall on a weekday, so only the fixed-date entries can move when observed.
    val federalHolidays = listOf(
        LocalDate.of(year, 1, 1) to "New Year's Day",
        nthWeekday(year, Month.JANUARY, DayOfWeek.MONDAY, 3) to "Martin Luther King Jr. Day",
        nthWeekday(year, Month.FEBRUARY, DayOfWeek.MONDAY, 3) to "Washington's Birthday",
        lastWeekday(year, Month.MAY, DayOfWeek.MONDAY) to "Memorial Day",
        LocalDate.of(year, 6, 19) to "Juneteenth National Independence Day",
        LocalDate.of(year, 7, 4) to "Independence Day",
        nthWeekday(year, Month.SEPTEMBER, DayOfWeek.MONDAY, 1) to "Labor Day",
        nthWeekday(year, Month.OCTOBER, DayOfWeek.MONDAY, 2) to "Columbus Day",
        LocalDate.of(year, 11, 11) to "Veterans Day",
        nthWeekday(year, Month.NOVEMBER, DayOfWeek.THURSDAY, 4) to "Thanksgiving Day",
        LocalDate.of(year, 12, 25) to "Christmas Day",
        // Next year's New Year's Day, which is observed on December 31 when it falls on a Saturday.
        LocalDate.of(year + 1, 1, 1) to "New Year's Day"
    )

    // A matching actual date adds the plain name, and a weekend date also adds an "(Observed)"
    // entry on the shifted weekday. Example: if next year's January 1 is a Saturday, its observed
    // date is this December 31, which then gets that entry as well as New Year's Eve. This year's
    // January 1 can only shift into the previous year, so its observed entry never matches.
    federalHolidays.forEach { (actualDate, name) ->
        if (date == actualDate) holidays += HolidayInfo(name, HolidayKind.PUBLIC_HOLIDAY)
        val observed = observedDate(actualDate)
        if (observed != actualDate && date == observed) {
            holidays += HolidayInfo("$name (Observed)", HolidayKind.PUBLIC_HOLIDAY)
        }
    }

    when (date.monthValue to date.dayOfMonth) {
        2 to 14 -> holidays += observance("Valentine's Day")
        3 to 17 -> holidays += observance("St. Patrick's Day")
        10 to 31 -> holidays += festival("Halloween")
        12 to 24 -> holidays += festival("Christmas Eve")
        12 to 31 -> holidays += festival("New Year's Eve")
    }

    if (date == easterSunday(year)) holidays += festival("Easter Sunday")
    if (date == nthWeekday(year, Month.MAY, DayOfWeek.SUNDAY, 2)) {
        holidays += observance("Mother's Day")
    }
    if (date == nthWeekday(year, Month.JUNE, DayOfWeek.SUNDAY, 3)) {
        holidays += observance("Father's Day")
    }

    return holidays
}

private fun japaneseHolidays(date: LocalDate): List<HolidayInfo> {
    val holidays = mutableListOf<HolidayInfo>()
    // Looks the day up in the full-year table, which already includes in-between holidays and
    // substitute days.
    japanesePublicHolidays(date.year)[date]?.let { name ->
        holidays += publicHoliday(name)
    }

    when (date.monthValue to date.dayOfMonth) {
        2 to 3 -> holidays += observance("節分")
        3 to 3 -> holidays += observance("ひな祭り")
        7 to 7 -> holidays += observance("七夕")
        8 to 13 -> holidays += observance("お盆")
    }
    if (date == nthWeekday(date.year, Month.MAY, DayOfWeek.SUNDAY, 2)) {
        holidays += observance("母の日")
    }
    if (date == nthWeekday(date.year, Month.JUNE, DayOfWeek.SUNDAY, 3)) {
        holidays += observance("父の日")
    }

    return holidays
}

/**
 * Builds the year's fixed and weekday-rule holidays first, then fills single days sandwiched
 * between holidays, then adds substitute days; each step reads the result of the one before.
 */
private fun japanesePublicHolidays(year: Int): Map<LocalDate, String> {
    val holidays = linkedMapOf(
        LocalDate.of(year, 1, 1) to "元日",
        nthWeekday(year, Month.JANUARY, DayOfWeek.MONDAY, 2) to "成人の日",
        LocalDate.of(year, 2, 11) to "建国記念の日",
        LocalDate.of(year, 2, 23) to "天皇誕生日",
        LocalDate.of(year, 3, japaneseVernalEquinoxDay(year)) to "春分の日",
        LocalDate.of(year, 4, 29) to "昭和の日",
        LocalDate.of(year, 5, 3) to "憲法記念日",
        LocalDate.of(year, 5, 4) to "みどりの日",
        LocalDate.of(year, 5, 5) to "こどもの日",
        nthWeekday(year, Month.JULY, DayOfWeek.MONDAY, 3) to "海の日",
        LocalDate.of(year, 8, 11) to "山の日",
        nthWeekday(year, Month.SEPTEMBER, DayOfWeek.MONDAY, 3) to "敬老の日",
        LocalDate.of(year, 9, japaneseAutumnalEquinoxDay(year)) to "秋分の日",
        nthWeekday(year, Month.OCTOBER, DayOfWeek.MONDAY, 2) to "スポーツの日",
        LocalDate.of(year, 11, 3) to "文化の日",
        LocalDate.of(year, 11, 23) to "勤労感謝の日"
    )

    // The scan runs from January 2 to December 30 so both neighbours stay inside this year's
    // table. A non-Sunday day with holidays on both sides is added, and because the map changes in
    // place, later days see the new entry.
    var cursor = LocalDate.of(year, 1, 2)
    val end = LocalDate.of(year, 12, 30)
    while (!cursor.isAfter(end)) {
        if (cursor.dayOfWeek != DayOfWeek.SUNDAY &&
            cursor !in holidays &&
            cursor.minusDays(1) in holidays &&
            cursor.plusDays(1) in holidays
        ) {
            holidays[cursor] = "国民の休日"
        }
        cursor = cursor.plusDays(1)
    }

    val withSubstitutes = holidays.toMutableMap()
    // Sunday holidays are taken from the table before substitutes exist. Each substitute moves
    // forward past any date already taken, including earlier substitutes. Example: a Sunday
    // holiday followed by a Monday holiday puts its substitute on Tuesday.
    holidays.keys.filter { it.dayOfWeek == DayOfWeek.SUNDAY }.forEach { sunday ->
        var substitute = sunday.plusDays(1)
        while (substitute in withSubstitutes) substitute = substitute.plusDays(1)
        withSubstitutes[substitute] = "振替休日"
    }
    return withSubstitutes
}

private fun japaneseVernalEquinoxDay(year: Int): Int {
    // elapsed / 4 is integer division, so the leap correction drops in whole days, and toInt then
    // truncates. Example: elapsed 44 gives 20.8431 + 10.656536 - 11 = 20.4996, so day 20. The
    // result is clamped to 19..22.
    val elapsed = year - 1980
    return (20.8431 + 0.242194 * elapsed - elapsed / 4).toInt().coerceIn(19, 22)
}

private fun japaneseAutumnalEquinoxDay(year: Int): Int {
    // Same formula with a later base. Example: elapsed 44 gives 23.2488 + 10.656536 - 11 =
    // 22.9053, so day 22, inside the 22..24 clamp.
    val elapsed = year - 1980
    return (23.2488 + 0.242194 * elapsed - elapsed / 4).toInt().coerceIn(22, 24)
}

private fun lunarDate(date: LocalDate): LunarDate {
    // Converting at noon rather than midnight keeps the instant inside the intended day, even on a
    // daylight-saving transition day.
    val instant = date.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant()
    val lunar = ChineseCalendar()
    lunar.time = Date.from(instant)
    // MONTH is zero-based in ICU calendars, hence the +1. IS_LEAP_MONTH reads 1 for a leap month.
    return LunarDate(
        month = lunar.get(Calendar.MONTH) + 1,
        day = lunar.get(Calendar.DAY_OF_MONTH),
        isLeapMonth = lunar.get(Calendar.IS_LEAP_MONTH) == 1
    )
}

/**
 * Counts occurrences of the weekday from the 1st. Example: if a month starts on a Wednesday,
 * occurrence 2 of Sunday is the 12th. An occurrence past the month's last such weekday lands in
 * the following month.
 */
private fun nthWeekday(
    year: Int,
    month: Month,
    weekday: DayOfWeek,
    occurrence: Int
): LocalDate = LocalDate.of(year, month, 1)
    .with(TemporalAdjusters.dayOfWeekInMonth(occurrence, weekday))

/**
 * Walks back from the month's last day to the nearest matching weekday, keeping the last day
 * itself if it matches. Example: a month ending on a Wednesday gives the Monday two days earlier.
 */
private fun lastWeekday(year: Int, month: Month, weekday: DayOfWeek): LocalDate =
    YearMonth.of(year, month).atEndOfMonth().with(TemporalAdjusters.previousOrSame(weekday))

/**
 * Saturday holidays move back to Friday and Sunday holidays forward to Monday; weekday dates stay
 * unchanged.
 */
private fun observedDate(date: LocalDate): LocalDate = when (date.dayOfWeek) {
    DayOfWeek.SATURDAY -> date.minusDays(1)
    DayOfWeek.SUNDAY -> date.plusDays(1)
    else -> date
}

// Gregorian Easter date via the anonymous Gregorian computus.
private fun easterSunday(year: Int): LocalDate {
    val a = year % 19
    val b = year / 100
    val c = year % 100
    val d = b / 4
    val e = b % 4
    val f = (b + 8) / 25
    val g = (b - f + 1) / 3
    val h = (19 * a + b - d - g + 15) % 30
    val i = c / 4
    val k = c % 4
    val l = (32 + 2 * e + 2 * i - h - k) % 7
    val m = (a + 11 * h + 22 * l) / 451
    // The quotient by 31 is the month and the remainder plus one is the day. Example: a sum of 114
    // gives month 3 and day 114 % 31 + 1 = 22.
    val month = (h + l - 7 * m + 114) / 31
    val day = (h + l - 7 * m + 114) % 31 + 1
    return LocalDate.of(year, month, day)
}

/**
 * These shorthand constructors tag a name with its kind for the fixed entries in the builders
 * above.
 */
private fun publicHoliday(name: String) = HolidayInfo(name, HolidayKind.PUBLIC_HOLIDAY)

private fun festival(name: String) = HolidayInfo(name, HolidayKind.FESTIVAL)

private fun observance(name: String) = HolidayInfo(name, HolidayKind.OBSERVANCE)
