/*
 * Renders one calendar day cell. It shows the day number and toggles a selection background and an
 * event marker. It then colours the marker's stroke and the day text from the theme accent, the
 * selection state, whether the day is today and which month owns the day.
 */
package com.valterel.kahunas.workout.workoutLogHistory.calendar

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.setTextColorRes
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.ViewContainer
import java.time.LocalDate

class DayViewContainerNew(view: View) : ViewContainer(view) {

    private val dayTextView = view.findViewById<TextView>(R.id.calendarDayText)
    private val eventView = view.findViewById<View>(R.id.event_view)
    private val selectionView = view.findViewById<FrameLayout>(R.id.selection_view)

    /**
     * Visibility of both views is set in both branches from the flags, so a reused cell does not
     * keep another day's selection or marker visibility.
     */
    fun bind(day: CalendarDay, selected: Boolean, eventsDate: Boolean) {
        val dayText = day.date.dayOfMonth.toString()
        dayTextView.text = dayText

        if (selected) {
            selectionView.visibility = View.VISIBLE
        } else {
            selectionView.visibility = View.GONE
        }

        if (eventsDate) {
            eventView.visibility = View.VISIBLE
        } else {
            eventView.visibility = View.GONE
        }

        println("EVENT_DATE $eventsDate ||| $selected")

        // The event view's background must be a GradientDrawable, otherwise this cast throws.
        // mutate() keeps this cell's stroke from changing every other cell's shared drawable.
        val drawable = eventView.background.mutate() as GradientDrawable
        // When an accent exists, it first becomes the default marker stroke and selection tint,
        // and the branches below only override it.
        KIOThemeManager.shared.accentColor()?.let { accent ->
            drawable.setStroke(2, accent)
            selectionView.backgroundTintList = ColorStateList.valueOf(accent)
        }

        // A selected cell gets a white marker stroke. An unselected cell gets the accent again, so
        // with no accent the mutated stroke keeps whatever it had before.
        if (selected) {
            drawable.setStroke(2, Color.WHITE)
        } else {
            KIOThemeManager.shared.accentColor()?.let { accent ->
                drawable.setStroke(2, accent)
            }
        }

        // Today is checked before month ownership, so today's number is white when selected and
        // accent-coloured otherwise, even if it belongs to a neighbouring month.
        if (day.date == LocalDate.now()) {
            if (selected) {
                dayTextView.setTextColorRes(R.color.white)
            } else {
                KIOThemeManager.shared.accentColor()?.let { accent ->
                    dayTextView.setTextColor(accent)
                }
            }
        } else {
            if (day.owner == DayOwner.THIS_MONTH) {
                if (selected) {
                    dayTextView.setTextColorRes(R.color.white)
                } else {
                    dayTextView.setTextColorRes(R.color.TextColor)
                }
            } else {
                // Days owned by another month are hidden by a transparent number and selection
                // tint, though the event marker still follows eventsDate.
                dayTextView.setTextColorRes(R.color.transparent)
                selectionView.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            }
        }
    }
}
