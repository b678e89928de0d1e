package com.valterel.kahunas.workout.newFrags.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.ExerciseStopwatch
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog

class ExerciseDataAdapterNew :
    RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {

    /**
     * Must be assigned before any row binds and reads it, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var achievementRequest: (AchievementDialog.AchievementInfo) -> Unit

    class ExerciseDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Binds the kcal entry block of an exercise row: hints, current values,
        // completion state, text watcher and click handlers.
        private fun workoutKcal(
            item: WorkoutExercise?,
            exerciseStopwatch: ExerciseStopwatch?,
            achievementRequest: (AchievementDialog.AchievementInfo) -> Unit,
            isLoggedWorkout: Boolean
        ) {
            // Only the first logged entry is used, and it may be null. Edits below write into this
            // object, so with no logged entry, typed values are not stored anywhere.
            val loggedSet = SetMapper.getExcerciseSetKcal(item?.logged_item_workout?.logged_data?.firstOrNull())
            itemView.findViewById<View>(R.id.included_type_kcal).visibility = View.VISIBLE

            itemView.findViewById<ImageButton>(R.id.stop_watch_btn).visibility = View.VISIBLE

            // Values from the previous session appear only as hints, so they show while the field
            // is empty and never count as input.
            val prevLoggedSet = item?.prev_logged_data?.logged_data?.firstOrNull()
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_kcal_edit_text).hint = prevLoggedSet?.kcal
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_time_edit_text).hint = Extensions.formatSeconds(prevLoggedSet?.log_time)
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_kcal_edit_text).setText(loggedSet?.kcal)
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_time_edit_text).setText(if (!isLoggedWorkout) item?.time_str else getDate(loggedSet?.log_time))
            // is_logged 1 means completed and 0 means explicitly not completed. A null value
            // matches neither branch.
            val isLogged = item?.logged_item_workout?.is_logged == 1
            val isCircuit = item?.logged_item_workout?.is_logged == 0
            if (isLogged) {
                val backgroundIv =
                    itemView.findViewById<View>(R.id.included_type_kcal).findViewById<FrameLayout>(
                        R.id.kcal_background_view
                    )
                val checkMarkIv =
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ImageView>(R.id.kcal_complete_checkmark)

                updateCheckmarkButton(
                    backgroundIv,
                    checkMarkIv,
                    true,
                    itemView.findViewById<View>(R.id.included_type_kcal),
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ConstraintLayout>(R.id.kcal_kcal_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ConstraintLayout>(R.id.kcal_time_edit_text_view),
                )

            } else if (isCircuit || prevLoggedSet?.is_logged != null) {
                val backgroundIv =
                    itemView.findViewById<View>(R.id.included_type_kcal).findViewById<FrameLayout>(
                        R.id.kcal_background_view
                    )
                val checkMarkIv =
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ImageView>(R.id.kcal_complete_checkmark)

                updateCheckmarkButton(
                    backgroundIv,
                    checkMarkIv,
                    false,
                    itemView.findViewById<View>(R.id.included_type_kcal),
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ConstraintLayout>(R.id.kcal_kcal_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_kcal)
                        .findViewById<ConstraintLayout>(R.id.kcal_time_edit_text_view),
                )
            }
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_kcal_edit_text).addTextChangedListener(object :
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
                        val repetitions =
                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<EditText>(R.id.kcal_kcal_edit_text).text.toString()
                        // The raw text is stored as is, so clearing the field stores an empty
                        // string. With no logged set, this does nothing.
                        loggedSet?.kcal = repetitions
                    }
                })

            // The time field is set through a picker rather than typed. The picker receives the
            // same loggedSet so the chosen time lands on this row's set.
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<EditText>(R.id.kcal_time_edit_text).setOnClickListener { v ->
                    showTimerPicker(
                        item,
                        v as EditText,
                        loggedSet,
                        KIOSingleExerciseType.Kcal
                    )
                }

            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<ConstraintLayout>(R.id.kcal_complete_button)?.visibility =
                View.VISIBLE
            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<ConstraintLayout>(R.id.kcal_complete_button)
                ?.setOnClickListener { view ->
                    val repsInput =
                        itemView.findViewById<View>(R.id.included_type_kcal)
                            .findViewById<EditText>(R.id.kcal_kcal_edit_text).text.toString()
                    val weightInput =
                        itemView.findViewById<View>(R.id.included_type_kcal)
                            .findViewById<EditText>(R.id.kcal_time_edit_text).text.toString()
                    // Feedback fires on every tap, even when the tap changes nothing because the
                    // kcal field is empty.
                    Extensions.performHapticFeedback(view, view, false)

                    val backgroundIv =
                        itemView.findViewById<View>(R.id.included_type_kcal).findViewById<FrameLayout>(
                            R.id.kcal_background_view
                        )
                    val checkMarkIv =
                        itemView.findViewById<View>(R.id.included_type_kcal)
                            .findViewById<ImageView>(R.id.kcal_complete_checkmark)

                    // This is the same object held by item, so flipping is_logged changes the
                    // item's state directly.
                    var workoutType = item?.logged_item_workout
                    // A completed row always un-completes on tap, whatever the inputs hold. Only
                    // the kcal field decides whether a row can be completed; the time field is not
                    // checked.
                    if (item?.logged_item_workout?.is_logged == 1) {
                        workoutType?.is_logged = 0
                        updateCheckmarkButton(
                            backgroundIv,
                            checkMarkIv,
                            false,
                            itemView.findViewById<View>(R.id.included_type_kcal),
                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<ConstraintLayout>(R.id.kcal_kcal_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<ConstraintLayout>(R.id.kcal_time_edit_text_view),
                        )
                    } else if (repsInput.isNotEmpty()) {
                        workoutType?.is_logged = 1
                        updateCheckmarkButton(
                            backgroundIv,
                            checkMarkIv,
                            true,
                            itemView.findViewById<View>(R.id.included_type_kcal),

                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<ConstraintLayout>(R.id.kcal_kcal_edit_text_view),
                            itemView.findViewById<View>(R.id.included_type_kcal)
                                .findViewById<ConstraintLayout>(R.id.kcal_time_edit_text_view),
                        )

                        // Achievements are checked only on the change to completed, never when
                        // un-completing.
                        checkForAchievments(item, achievementRequest)
                    }

                }

            itemView.findViewById<View>(R.id.included_type_kcal)
                .findViewById<TextView?>(R.id.kcal_kcal_textview)?.setOnClickListener {
                    // Tapping the label moves focus to the kcal field, so the whole label area
                    // acts as the entry point.
                    Extensions.requestEditTextFocus(// Request focus for the EditText
                        itemView.findViewById<View>(R.id.included_type_kcal)
                            .findViewById<EditText>(R.id.kcal_kcal_edit_text) as EditText
                    )
                }
        }
    }

}
