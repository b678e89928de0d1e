package com.valterel.kahunas.workout.newFrags.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.ExerciseStopwatch
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetDistance
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog

class ExerciseDataAdapterNew() :
    RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {
    /**
     * Achievement callback set from outside the holder. It stays null until assigned, while the
     * holder methods require a non-null one.
     */
    private var achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)? = null

    /**
     * Holder binds one exercise row. Each exercise type fills its own included layout, which is
     * made visible for that type.
     */
    class ExerciseDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Binds the weight/reps layout: hints from the previous workout, values from the current
         * log, checkmark state, and listeners that write edits back into loggedSet.
         */
        private fun workoutReps(
            item: WorkoutExercise?,
            exerciseStopwatch: ExerciseStopwatch,
            achievementRequest: (AchievementDialog.AchievementInfo) -> Unit,
            isLoggedWorkout: Boolean
        ) {
            // Editable values come from the first logged entry only. isLoggedWorkout is forwarded
            // so the mapper can tell a fresh workout from a logged one. The watchers below write
            // into this same object.
            val loggedSet = SetMapper.getExerciseSetWeightReps(
                item?.logged_item_workout?.logged_data?.firstOrNull(),
                isLoggedWorkout
            )

            // The reps layout is shown here. Nothing in this method hides the other type layouts.
            itemView.findViewById<View>(R.id.included_type_reps).visibility =
                View.VISIBLE
            // With no previous logged entry the safe call gives null, and toString turns it into
            // the text "null", which then shows as the hint.
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_weight_edit_text).hint =
                item?.prev_logged_data?.logged_data?.firstOrNull()?.weight.toString()
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_repsortime_edit_text).hint =
                if (item?.bodyweight?.toIntOrNull()!!
                        .toDouble() == 1.0 && (item.object_type == "W" || item.object_type == "D")
                ) {
                    // The previous log_time must be an integer string of seconds, for example
                    // "90". Otherwise toIntOrNull yields null and the hint is null.
                    item.prev_logged_data?.logged_data?.firstOrNull()?.log_time
                        ?.toIntOrNull()?.let { Extensions.formatSeconds(it) }
                } else {
                    item.prev_logged_data?.logged_data?.firstOrNull()?.reps.toString()

                }
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_weight_edit_text).setText(
                    loggedSet.weight
                )
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_reps_edit_text).setText(
                    loggedSet.reps.toString()
                )
            // Both bodyweight branches pick the same value. A workout not yet logged shows
            // default_value, and a logged workout shows its logged time passed through
            // formatSeconds.
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_time_edit_text).setText(
                    if (item.bodyweight.toDouble() == 1.0 && (item.object_type == "W" || item.object_type == "D"))
                        if (!isLoggedWorkout) item.default_value.toString()
                        else Extensions.formatSeconds(loggedSet.log_time.toInt())
                    else
                        if (!isLoggedWorkout) item.default_value.toString()
                        else Extensions.formatSeconds(
                            loggedSet.log_time.toInt()
                        )
                )

            // Checked styling needs the current set to be logged. Unchecked styling is applied
            // when the current set is explicitly 0 or the previous workout's first entry has any
            // logged state. When neither holds, updateCheckmarkButton is not called and the views
            // keep their present look.
            if (item.logged_item_workout?.is_logged() == 1) {
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_reps)
                        .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                        .findViewById<FrameLayout>(R.id.reps_background_view), itemView.findViewById<View>(
                        R.id.included_type_reps
                    ).findViewById<ConstraintLayout>(
                        R.id.reps_complete_button
                    ).findViewById<ImageView>(R.id.reps_complete_checkmark), true, itemView.findViewById<View>(
                        R.id.included_type_reps
                    ), itemView.findViewById<View>(
                        R.id.included_type_reps
                    ).findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view), itemView.findViewById<View>(
                        R.id.included_type_reps
                    ).findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view), itemView.findViewById<View>(
                        R.id.included_type_reps
                    ).findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view))
            } else if (item.logged_item_workout?.is_logged() == 0 || item.prev_logged_data?.logged_data?.firstOrNull()?.is_logged() != null) {
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_reps)
                        .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                        .findViewById<FrameLayout>(R.id.reps_background_view), itemView.findViewById<View>(
                        R.id.included_type_reps
                    ).findViewById<ConstraintLayout>(
                        R.id.reps_complete_button
                    ).findViewById<ImageView>(R.id.reps_complete_checkmark), false, itemView.findViewById<View>(
                        R.id.included_type_reps
                    ), itemView.findViewById<View>(
                        R.id.included_type_reps
                    ).findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view), itemView.findViewById<View>(
                        R.id.included_type_reps
                    ).findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view), itemView.findViewById<View>(
                        R.id.included_type_reps
                    ).findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view))
            }

            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_weight_edit_text).addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        // Weight is kept as entered text, not parsed. The exercise's weight unit
                        // is attached on every change so the two stay paired.
                        override fun afterTextChanged(s: Editable?) {
                            val enteredWeight =
                                itemView.findViewById<View>(R.id.included_type_reps)
                                    .findViewById<EditText>(R.id.reps_weight_edit_text).text.toString()
                            loggedSet.weight = enteredWeight
                            loggedSet.weight_unit = item?.weight_unit.toString()
                        }
                    }
                )
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_reps_edit_text).addTextChangedListener(object :
                    TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        val enteredReps =
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<EditText>(R.id.reps_reps_edit_text).text.toString()
                        // Reps are stored as a Double, so the field text must parse as a number.
                        loggedSet.reps = enteredReps.toDouble()
                    }
                })
            // Time is picked through a picker rather than typed. The picker receives loggedSet and
            // the Reps type so it can write the chosen time back.
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_time_edit_text).setOnClickListener {
                    showTimerPicker(
                        item,
                        it as EditText,
                        loggedSet,
                        KIOSingleExerciseType.Reps
                    )
                }
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                .setOnClickListener {
                    // Validation reads the fields at tap time, not loggedSet, so the check matches
                    // what is on screen.
                    val enteredWeight =
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<EditText>(R.id.reps_weight_edit_text).text.toString()
                    val enteredReps =
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<EditText>(R.id.reps_reps_edit_text).text.toString()
                    // Haptic feedback fires on every tap, including taps that change nothing
                    // because fields are empty.
                    Extensions.performHapticFeedback(it, it, true)
                    // A tap on a logged set un-logs it; otherwise weight and reps are both required
                    if (item?.logged_item_workout?.is_logged() == 1) {
                        // The logged flag is flipped on the model before the views are restyled,
                        // so a later rebind sees the same state.
                        item.logged_item_workout?.set_logged(0)
                        updateCheckmarkButton(
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                                .findViewById<FrameLayout>(R.id.reps_background_view),
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                                .findViewById<ImageView>(R.id.reps_complete_checkmark),
                            false,
                            itemView.findViewById<View>(R.id.included_type_reps),
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view)
                        )
                    } else if (enteredWeight.isNotEmpty() && enteredReps.isNotEmpty()) {
                        // Logged only when both weight and reps hold text. The time field is not
                        // required.
                        item?.logged_item_workout?.set_logged(1)
                        updateCheckmarkButton(
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                                .findViewById<FrameLayout>(R.id.reps_background_view),
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                                .findViewById<ImageView>(R.id.reps_complete_checkmark),
                            true,
                            itemView.findViewById<View>(R.id.included_type_reps),
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view)
                        )
                        // Achievements are checked only on the transition to logged, never when a
                        // set is un-logged.
                        checkForAchievments(item = item, achievementRequest = achievementRequest)
                    }

                }
            // The whole field container is tappable, so taps outside the EditText still move focus
            // into it.
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view)
                .setOnClickListener {
                    Extensions.requestEditTextFocus(
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<EditText>(R.id.reps_weight_edit_text)
                    )
                }
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view)
                .setOnClickListener {
                    Extensions.requestEditTextFocus(
                        itemView.findViewById<View>(R.id.included_type_reps)
                            .findViewById<EditText>(R.id.reps_reps_edit_text)
                    )
                }
        }

        /**
         * Binds the distance/time layout. It follows the same pattern as workoutReps, with
         * distance as the only required field.
         */
        private fun workoutDistance(
            item: WorkoutExercise?,
            exerciseStopwatch: ExerciseStopwatch,
            achievementRequest: (AchievementDialog.AchievementInfo) -> Unit,
            isLoggedWorkout: Boolean
        ) {
            // This mapper takes no isLoggedWorkout flag and may return null. Every write to
            // loggedSet below uses ?. and is skipped when it is null.
            val loggedSet: ExerciseSetDistance? = SetMapper.getExcerciseSetDistance(
                item?.logged_item_workout?.logged_data?.firstOrNull()
            )

            itemView.findViewById<View>(R.id.included_type_distance).visibility =
                View.VISIBLE
            // The hint shows the previous workout's first distance, or no hint if there is none.
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_distance_edit_text).hint =
                item?.prev_logged_data?.logged_data?.firstOrNull()?.distance
            // The previous first entry's log_time is passed to formatSeconds even when it is null.
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_time_edit_text).hint =
                Extensions.formatSeconds(item?.prev_logged_data?.logged_data?.firstOrNull()?.log_time)
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_distance_edit_text).setText(
                    loggedSet?.distance
                )
            // A workout not yet logged shows the planned time_str. A logged one shows its logged
            // time through getDate.
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_time_edit_text).setText(
                    if (!isLoggedWorkout) item?.time_str
                    else getDate(loggedSet?.log_time)
                )

            // Logged state of the current or the previous workout decides the checkmark
            if (item?.logged_item_workout?.is_logged() == 1) {
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<FrameLayout>(R.id.distance_background_view),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ImageView>(R.id.distance_complete_checkmark),
                    true,
                    itemView.findViewById<View>(R.id.included_type_distance),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ConstraintLayout>(R.id.distance_distance_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ConstraintLayout>(R.id.distance_time_edit_text_view)
                )
            } else if (item?.logged_item_workout?.is_logged() == 0 || item?.prev_logged_data?.logged_data?.firstOrNull()?.is_logged() != null) {
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<FrameLayout>(R.id.distance_background_view),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ImageView>(R.id.distance_complete_checkmark),
                    false,
                    itemView.findViewById<View>(R.id.included_type_distance),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ConstraintLayout>(R.id.distance_distance_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_distance)
                        .findViewById<ConstraintLayout>(R.id.distance_time_edit_text_view)
                )
            }

            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_distance_edit_text).addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            val enteredDistance =
                                itemView.findViewById<View>(R.id.included_type_distance)
                                    .findViewById<EditText>(R.id.distance_distance_edit_text).text.toString()
                            // Distance is kept as entered text, with the exercise's distance unit
                            // stored alongside it.
                            loggedSet?.distance = enteredDistance
                            loggedSet?.distance_unit = item?.distance_unit

                        }
                    }
                )

            // Same picker as for reps, tagged Distance so it writes into the distance set.
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<EditText>(R.id.distance_time_edit_text).setOnClickListener {
                    showTimerPicker(
                        item,
                        it as EditText,
                        loggedSet,
                        KIOSingleExerciseType.Distance
                    )
                }
            itemView.findViewById<View>(R.id.included_type_distance)
                .findViewById<ConstraintLayout>(R.id.distance_complete_button)
                .setOnClickListener {
                    val enteredDistance =
                        itemView.findViewById<View>(R.id.included_type_distance)
                            .findViewById<EditText>(R.id.distance_distance_edit_text).text.toString()
                    val enteredTime =
                        itemView.findViewById<View>(R.id.included_type_distance)
                            .findViewById<EditText>(R.id.distance_time_edit_text).text.toString()
                    Extensions.performHapticFeedback(it, it, true)
                    // A tap on a logged set un-logs it; otherwise a distance is required
                    if (item?.logged_item_workout?.is_logged() == 1) {
                        item.logged_item_workout?.set_logged(0)
                        updateCheckmarkButton(
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<FrameLayout>(R.id.distance_background_view),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ImageView>(R.id.distance_complete_checkmark),
                            false,
                            itemView.findViewById<View>(R.id.included_type_distance),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ConstraintLayout>(R.id.distance_distance_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ConstraintLayout>(R.id.distance_time_edit_text_view)
                        )
                    } else if (enteredDistance.isNotEmpty()) {
                        item?.logged_item_workout?.set_logged(1)
                        updateCheckmarkButton(
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<FrameLayout>(R.id.distance_background_view),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ImageView>(R.id.distance_complete_checkmark),
                            true,
                            itemView.findViewById<View>(R.id.included_type_distance),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ConstraintLayout>(R.id.distance_distance_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_distance)
                                .findViewById<ConstraintLayout>(R.id.distance_time_edit_text_view)
                        )
                        // As with reps, achievements are checked only when the set becomes logged.
                        checkForAchievments(item = item, achievementRequest = achievementRequest)
                    }

                }

            // Tapping the unit label focuses the distance field. Safe calls leave the tap inert if
            // either view is absent from the layout.
            itemView.findViewById<View>(R.id.included_type_distance)?.findViewById<TextView>(R.id.distance_distance_unit_textview)
                ?.setOnClickListener {
                    Extensions.requestEditTextFocus(
                        itemView.findViewById<View>(R.id.included_type_distance)
                            ?.findViewById<EditText>(R.id.distance_distance_edit_text)
                    )
                }

        }

    }


}
