/*
 * Row count comes from circuit_detail.rounds and each row's state from the same index of
 * is_checked_list. Rows are only bound, never changed.
 */
package com.valterel.kahunas.workout.workoutLogHistory.logedWorkout

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.changeDrawableBackgroundColor
import com.valterel.kahunas.supportingFiles.newModels.ExerciseList
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise

/**
 * Read-only circuit rounds of a logged workout: one checkmark per round, filled when is_checked_list
 * marks the round done.
 */
class LoggedCircuitAdapter(var mainExercises: ExerciseList?, var loggedCircuit: WorkoutExercise?) :
    RecyclerView.Adapter<LoggedCircuitAdapter.LoggedCircuitViewHolder>() {

    class LoggedCircuitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each branch sets both the background and the tint, because a recycled holder may still
         * show the other state.
         */
        fun bind(checked: Boolean) {
            val background = itemView.findViewById<FrameLayout>(R.id.checkmark_item_background_view)
            val checkmark = itemView.findViewById<ImageView>(R.id.checkmark_item_complete_checkmark)
            if (checked) {
                background.setBackgroundResource(R.drawable.new_circular_background_no_stroke)
                // The background resource is set first, so the colour change applies to the
                // freshly set drawable.
                background.changeDrawableBackgroundColor(background, itemView.resources.getColor(R.color.tagBackgroundColor, itemView.context.theme))
                checkmark.imageTintList = ColorStateList.valueOf(itemView.resources.getColor(R.color.white, itemView.context.theme))
            } else {
                background.setBackgroundResource(R.drawable.new_circular_background)
                checkmark.imageTintList = ColorStateList.valueOf(itemView.resources.getColor(R.color.iconTintColor, itemView.context.theme))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoggedCircuitViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.circuit_checkmark_item, parent, false)
        return LoggedCircuitViewHolder(view)
    }

    /**
     * rounds is a string: "3" gives three rows, while a non-numeric or null value, or a missing
     * circuit, gives none.
     */
    override fun getItemCount(): Int = loggedCircuit?.circuit_detail?.rounds?.toIntOrNull() ?: 0

    override fun onBindViewHolder(holder: LoggedCircuitViewHolder, position: Int) {
        // A list shorter than rounds leaves the extra rounds unchecked: rounds "3" with [true]
        // shows checked, unchecked, unchecked. Null entries are unchecked too.
        holder.bind(loggedCircuit?.is_checked_list?.getOrNull(position) == true)
    }
}
