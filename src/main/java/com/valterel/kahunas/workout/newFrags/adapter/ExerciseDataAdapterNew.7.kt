package com.valterel.kahunas.workout.newFrags.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.supportingFiles.ExerciseStopwatch
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import com.valterel.kahunas.supportingFiles.Extensions.requestEditTextFocus
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog

class ExerciseDataAdapterNew : RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {

    private var achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)? = null

    // ------------------------------------------------------------------------
    // ViewHolder
    // ------------------------------------------------------------------------
    class ExerciseDataViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Binds a time-type exercise row: hints from the previous session, values from this
         * session's logged set, the completion state, and listeners that write edits back into the
         * logged set.
         */
        private fun workoutTime(
            item: WorkoutExercise?,
            exerciseStopwatch: ExerciseStopwatch,
            achievementRequest: (AchievementDialog.AchievementInfo) -> Unit,
            isLoggedWorkout: Boolean,
        ) {
            // Only the first logged set is used. When there is none, loggedSet is null and the
            // text watchers below store nothing.
            val loggedSet = SetMapper.getExcerciseSetTime(item?.logged_item_workout?.logged_data?.firstOrNull())
            itemView.included_type_time.visibility = View.VISIBLE
            // Hide the RPE row when the exercise has no RPE rating. Nothing in this method makes
            // it visible again.
            if (item?.rpe_rating.isNullOrEmpty()) {
                itemView.included_type_time.time_rpe_view.visibility = View.GONE
            }
            itemView.stop_watch_btn.visibility = View.VISIBLE

            // hint
            val prevSet = item?.prev_logged_data?.logged_data?.firstOrNull()
            // Hints come from the first set of the previous session. Reps go through floatOrNull,
            // so a non-numeric previous value leaves no hint, while "10.0" shows in short form.
            itemView.included_type_time.time_reps_edit_text.hint =
                prevSet?.reps?.floatOrNull()?.toShortString()
            itemView.included_type_time.time_heartrate_edit_text.hint = prevSet?.heart_rate
            itemView.included_type_time.time_time_edit_text.hint =
                Extensions.formatSeconds(prevSet?.log_time)
            itemView.included_type_time.time_rpe_edit_text.hint = prevSet?.rpe_rating


            // text
            itemView.included_type_time.time_reps_edit_text.setText(loggedSet?.reps)
            itemView.included_type_time.time_heartrate_edit_text.setText(loggedSet?.heart_rate)
            itemView.included_type_time.time_time_edit_text.setText(item?.time_str)
            itemView.included_type_time.time_rpe_edit_text.setText(loggedSet?.rpe)
            // For a logged workout the field shows the logged set's time passed through getDate.
            // Otherwise it shows the exercise's time_str.
            itemView.included_type_time.time_time_edit_text.setText(if (isLoggedWorkout) getDate(loggedSet?.log_time) else item?.time_str)



// completed or not
            val isCompleted = item?.logged_item_workout?.is_logged
            // Only an is_logged value of exactly 1 counts as complete. A null or any other value
            // falls through to the branch below.
            if (isCompleted == 1) {
                updateCheckmarkButton(
                    itemView.included_type_time.time_background_view,
                    itemView.included_type_time.time_complete_checkmark,
                    true,
                    itemView.included_type_time,
                    itemView.included_type_time.time_reps_edit_text_view,
                    itemView.included_type_time.time_time_edit_text_view,
                    itemView.included_type_time.time_heartrate_edit_text_view,
                    itemView.included_type_time.time_rpe_edit_text_view
                )
            } else {
                // Draw the unchecked state only when the item is explicitly not logged, or when
                // the previous set carries an is_logged value. In any other case the checkmark
                // views are left as they are.
                if (item?.logged_item_workout?.is_logged == 0 || prevSet?.is_logged != null) {
                    updateCheckmarkButton(
                        itemView.included_type_time.time_background_view,
                        itemView.included_type_time.time_complete_checkmark,
                        false,
                        itemView.included_type_time,
                        itemView.included_type_time.time_reps_edit_text_view,
                        itemView.included_type_time.time_time_edit_text_view,
                        itemView.included_type_time.time_heartrate_edit_text_view,
                        itemView.included_type_time.time_rpe_edit_text_view
                    )
                }
            }


            // Each watcher copies the field's full text into loggedSet after every edit. The typed
            // value is kept as a string and is not validated.
            itemView.included_type_time.time_rpe_edit_text.addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val text =
                        itemView.included_type_time.time_rpe_edit_text.text.toString()
                    loggedSet?.rpe = text
                }
            })


            itemView.included_type_time.time_reps_edit_text.addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val text =
                        itemView.included_type_time.time_reps_edit_text.text.toString()
                    loggedSet?.reps = text
                }
            })


            itemView.included_type_time.time_heartrate_edit_text.addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val text =
                        itemView.included_type_time.time_heartrate_edit_text.text.toString()
                    loggedSet?.heart_rate = text
                }
            })
            // The time field opens a picker rather than taking typed input. The picker receives
            // loggedSet along with the field.
            itemView.included_type_time.time_time_edit_text.setOnClickListener {
                showTimerPicker(
                    item,
                    it as EditText,
                    loggedSet,
                    KIOSingleExerciseType.Time
                )
            }
            // The complete button is nullable. If the layout has none, the row cannot be toggled
            // from here.
            itemView.included_type_time.time_complete_button?.let {
                it.visibility = View.VISIBLE

                itemView.included_type_time.time_complete_button?.setOnClickListener { view ->
                    val reps = itemView.included_type_time.time_reps_edit_text.text.toString()
                    val heartRate =
                        itemView.included_type_time.time_heartrate_edit_text.text.toString()
                    val time = itemView.included_type_time.time_time_edit_text.text.toString()
                    Extensions.performHapticFeedback(view, view, false)

                    // to remove the completion of set
                    if (item?.logged_item_workout?.is_logged == 1) {
                        item?.logged_item_workout?.is_logged = 0
                        updateCheckmarkButton(
                            itemView.included_type_time.time_background_view,
                            itemView.included_type_time.time_complete_checkmark,
                            false,
                            itemView.included_type_time,
                            itemView.included_type_time.time_reps_edit_text_view,
                            itemView.included_type_time.time_time_edit_text_view,
                            itemView.included_type_time.time_heartrate_edit_text_view,
                            itemView.included_type_time.time_rpe_edit_text_view
                        )
                    } else if (reps.isNotEmpty() && heartRate.isNotEmpty()) {
                        item?.logged_item_workout?.is_logged = 1
                        updateCheckmarkButton(
                            itemView.included_type_time.time_background_view,
                            itemView.included_type_time.time_complete_checkmark,
                            true,
                            itemView.included_type_time,
                            itemView.included_type_time.time_reps_edit_text_view,
                            itemView.included_type_time.time_time_edit_text_view,
                            itemView.included_type_time.time_heartrate_edit_text_view,
                            itemView.included_type_time.time_rpe_edit_text_view
                        )
                        // Achievements are checked only when a set becomes complete, never when it
                        // is un-completed.
                        checkForAchievments(item, achievementRequest)
                    }


                }
            }
            // Tapping a label moves focus to its matching edit field.
            itemView.included_type_time?.time_reps_textview?.setOnClickListener {
                itemView.included_type_time?.time_reps_edit_text.requestEditTextFocus()
            }
            itemView.included_type_time?.time_heartrate_textview?.setOnClickListener {
                itemView.included_type_time?.time_heartrate_edit_text.requestEditTextFocus()
            }
            itemView.included_type_time?.time_rpe_textview?.setOnClickListener {
                itemView.included_type_time?.time_rpe_edit_text.requestEditTextFocus()
            }
        }


    }
}
