package com.valterel.kahunas.workout.workoutLogHistory.calendar

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * Labels the weekday columns above each month's grid, starting on the locale's first day of the
 * week as the grid does.
 */
class MonthHeaderBinder : MonthHeaderFooterBinder<ViewContainer> {
    override fun create(view: View) = ViewContainer(view)

    override fun bind(container: ViewContainer, month: CalendarMonth) {
        val legend = container.view as ViewGroup
        val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
        for (i in 0 until legend.childCount) {
            (legend.getChildAt(i) as TextView).text =
                firstDayOfWeek.plus(i.toLong()).getDisplayName(TextStyle.SHORT, Locale.getDefault())
        }
    }
}
