/*
 * Shows one tappable checkmark per round of a circuit exercise and keeps the exercise's logging
 * state in step with the taps. The adapter takes the round count from firstItem and hands the same
 * exercise to every holder. Each holder reads and writes the entry of is_checked_list at its own
 * position. Checking a round raises is_logged_workout, unchecking lowers it, and the result is
 * copied into logged_item_workout. Checking any round but the last may also send a local broadcast
 * that starts a rest timer.
 */
package com.valterel.kahunas.workout.newFrags.adapter

import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.changeDrawableBackgroundColor
import com.valterel.kahunas.supportingFiles.Extensions.performHapticFeedback
import com.valterel.kahunas.supportingFiles.newModels.ExerciseList
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutProviderNew

class CircuitAdapter(var mainExercises: ExerciseList?, var firstItem: WorkoutExercise?) : RecyclerView.Adapter<CircuitAdapter.CircuitViewHolder>() {

    class CircuitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both branches redraw the checkmark from is_checked_list, because a recycled holder would
         * otherwise keep the look of the round it showed before; a null exercise or list draws it
         * unchecked.
         */
        fun bind(mainExercises: ExerciseList?, exercise: WorkoutExercise?) {
            if (exercise?.is_checked_list?.get(position) == true) {
                val view = itemView.findViewById<FrameLayout>(R.id.checkmark_item_background_view)
                val checkmark = itemView.findViewById<ImageView>(R.id.checkmark_item_complete_checkmark)

                updateCheckmarkButton(view, checkmark, true)
            } else {
                val view = itemView.findViewById<FrameLayout>(R.id.checkmark_item_background_view)
                val checkmark = itemView.findViewById<ImageView>(R.id.checkmark_item_complete_checkmark)

                updateCheckmarkButton(view, checkmark, false)
            }

            // position is read when the tap happens, so the toggle acts on the row's current
            // round, and the list and counter are changed in place on the exercise object that all
            // rows share.
            itemView.findViewById<ConstraintLayout>(R.id.checkmark_item_container).setOnClickListener {
                val checkedArray = exercise?.is_checked_list

                it.performHapticFeedback(it, true)

                if (exercise?.is_checked_list?.get(position) == true) {
                    checkedArray?.set(position, false)

                    val view2 = itemView.findViewById<FrameLayout>(R.id.checkmark_item_background_view)
                    val checkmark2 = itemView.findViewById<ImageView>(R.id.checkmark_item_complete_checkmark)

                    this@CircuitViewHolder.updateCheckmarkButton(view2, checkmark2, false)

                    // The counter is lowered only while above zero, so 1 becomes 0 but 0 stays 0.
                    if (exercise?.is_logged_workout!! > 0) {
                        // removing
                        exercise?.is_logged_workout = exercise?.is_logged_workout!! - 1
                    }
                } else {
                    // A null checked list fails this test, so the tap then changes nothing but the
                    // feedback and the copy at the end.
                    if (checkedArray?.get(position) == false) {
                        checkedArray?.set(position, true)

                        val view2 = itemView.findViewById<FrameLayout>(R.id.checkmark_item_background_view)
                        val checkmark2 = itemView.findViewById<ImageView>(R.id.checkmark_item_complete_checkmark)

                        this@CircuitViewHolder.updateCheckmarkButton(view2, checkmark2, true)

                        // adding
                        exercise?.is_logged_workout = exercise?.is_logged_workout!! + 1

                        // if the current set is not the last one, then check if rest timers are enabled and initiate them
                        val finalNumSets = exercise?.circuit_detail?.rounds?.toIntOrNull()
                        // With rounds "3" the rows are 0 to 2, so checking row 0 or 1 may start a
                        // rest timer, while row 2 is the last round and does not; rounds that
                        // don't parse as a number never start one.
                        if (finalNumSets != null && position != finalNumSets - 1) {
                            val roundeRestPeriod = exercise?.circuit_detail?.rest_period
                            checkForRestTimer(roundeRestPeriod?.toString())
                        }
                    }
                }

                // Runs after either branch so both counters agree; nothing is copied if
                // logged_item_workout is null.
                exercise?.logged_item_workout?.is_logged = exercise?.is_logged_workout
            }
        }

        /**
         * Nothing happens while the rest timer switch is off. With the override switch also on,
         * the broadcast carries no coach period. Otherwise it is sent only for a rest period that
         * is present, not the text "null" and not zero, so "30" is sent and "0" is not.
         */
        private fun checkForRestTimer(roundeRestPeriod : String?) {
            if (DataManager.shared.restTimerSwitchStatus) {
                val restTimerSwitchStatus = DataManager.shared.restTimerSwitchStatus
                val overrideRestTimerSwitchStatus = DataManager.shared.overrideRestTimerSwitchStatus

                if (restTimerSwitchStatus && overrideRestTimerSwitchStatus) {
                    sendRestTimerBroadcast(null)
                } else if (restTimerSwitchStatus) {
                    if (!roundeRestPeriod.isNullOrEmpty() && roundeRestPeriod != "null" && roundeRestPeriod.toInt() != 0) {
                        sendRestTimerBroadcast(roundeRestPeriod)
                    }
                }
            }
        }

        /**
         * The coach period extra may be null; if the provider instance or its manager is null, no
         * broadcast goes out.
         */
        private fun sendRestTimerBroadcast(coachRestPeriod : String?) {
            val intent = Intent("com.valterel.kahunas.countdown.start.timer.action")
            intent.putExtra("com.valterel.kahunas.workout.log.rest.timer.coach.extra", coachRestPeriod)
            LogWorkoutProviderNew.instance?.localBroadcastManager?.sendBroadcast(intent)
        }

        /**
         * true draws a filled circle with a white tick, false an outlined circle with the icon
         * tint.
         */
        private fun updateCheckmarkButton(backgroundView: View, checkmark: ImageView, accentColor: Boolean) {
            if (accentColor) {
                backgroundView.setBackgroundResource(R.drawable.new_circular_background_no_stroke)
                backgroundView.changeDrawableBackgroundColor(backgroundView, itemView.resources.getColor(R.color.tagBackgroundColor, itemView.context.theme))
                checkmark.imageTintList = ColorStateList.valueOf(itemView.resources.getColor(R.color.white, itemView.context.theme))
            } else {
                backgroundView.setBackgroundResource(R.drawable.new_circular_background)
                checkmark.imageTintList = ColorStateList.valueOf(itemView.resources.getColor(R.color.iconTintColor, itemView.context.theme))
            }
        }
    }

    // Inflate the layout for a circuit checkmark item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CircuitViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.circuit_checkmark_item, parent, false)

        return CircuitViewHolder(view)
    }

    /**
     * One row per round, so rounds "4" gives four rows, and a null exercise, detail or rounds
     * gives none.
     */
    override fun getItemCount(): Int {
        if (firstItem?.circuit_detail?.rounds != null) {
            return firstItem?.circuit_detail?.rounds!!.toInt()
        } else {
            return 0
        }
    }

    // Bind data to an existing card in the list
    override fun onBindViewHolder(holder: CircuitViewHolder, position: Int) {
        holder.bind(mainExercises, firstItem)
    }
}
