// Stand-in for kizitonwose CalendarView 1.x (not served here): how the next month's days fill a
// month's grid: to the end of the last row, to six full rows, or not at all.
package com.kizitonwose.calendarview.model

enum class OutDateStyle { END_OF_ROW, END_OF_GRID, NONE }
