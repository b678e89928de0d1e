// Stand-in for kizitonwose CalendarView 1.x (not served here): a month and the weeks of its grid.
package com.kizitonwose.calendarview.model

import java.time.YearMonth

data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>> = emptyList()) {
    val year: Int get() = yearMonth.year
    val month: Int get() = yearMonth.monthValue
}
