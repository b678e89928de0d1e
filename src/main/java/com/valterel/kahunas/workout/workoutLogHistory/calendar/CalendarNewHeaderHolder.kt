/*
 * Fills a section header from a yyyy-MM-dd string, showing the month with day and the weekday
 * name, and colours the day text when the date is today.
 */
package com.valterel.kahunas.workout.workoutLogHistory.calendar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class CalendarNewHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(dateString: String) {
        val date = LocalDate.parse(dateString, DateTimeFormat.forPattern("yyyy-MM-dd"))
        itemView.findViewById<TextView>(R.id.day_month).text = date.toString("MMMM d")
        itemView.findViewById<TextView>(R.id.day_of_week).text = date.toString("EEEE")

        // Today is matched by comparing the raw string with today's date in the same pattern; the
        // else branch resets the colour a recycled header may keep from an earlier binding, and a
        // null accent colour leaves it unchanged.
        if(dateString == LocalDate.now().toString("yyyy-MM-dd")) {
            KIOThemeManager.shared.accentColor()?.let {
                itemView.findViewById<TextView>(R.id.day_month).setTextColor(it)
            }
        } else {
            Extensions.setTextColorRes(itemView.findViewById<TextView>(R.id.day_month), R.color.TextColor)
        }
    }
}
