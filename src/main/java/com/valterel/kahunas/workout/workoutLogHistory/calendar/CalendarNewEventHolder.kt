/*
 * Fills one workout log row with the workout name, the hour and minute taken from created_at, a
 * fixed logged label and the plan name.
 */
package com.valterel.kahunas.workout.workoutLogHistory.calendar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutLogHistory

class CalendarNewEventHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(workout: KIOWorkoutLogHistory, currentTimeFormat: String) {
        itemView.findViewById<TextView>(R.id.workout_title).text = workout.workout_name
        itemView.findViewById<TextView>(R.id.workout_time).text =
            getTime(workout.created_at)
        itemView.findViewById<TextView>(R.id.is_loged).text = "Logged workout"
        itemView.findViewById<TextView>(R.id.plan_name).text = workout.workoutplan_name
    }

    // Takes "date hh:mm:ss" and returns "hh:mm"
    private fun getTime(time: String?): CharSequence {
        // The time is the second space-separated part, split on colons, so "2021-03-05 14:07:33"
        // gives [14, 07, 33] and returns "14:07"; a null created_at yields "null:null".
        val timeParts = time?.split(" ")?.get(1)?.split(":")
        return "${timeParts?.get(0)}:${timeParts?.get(1)}"
    }
}
