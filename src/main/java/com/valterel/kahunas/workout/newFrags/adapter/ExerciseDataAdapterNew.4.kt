package com.valterel.kahunas.workout.newFrags.adapter

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.ExerciseStopwatch
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutPresenterNew

class ExerciseDataAdapterNew(private val exerciseList: List<WorkoutExercise>, private var unitChangeRequest: () -> Unit, private var achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)?) : RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {


    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    class ExerciseDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Builds the reps, weight and time inputs and the completion control of one exercise row,
        // then attaches their listeners.
        private fun workoutReps(item: WorkoutExercise?, exerciseStopwatch: ExerciseStopwatch, unitChangeRequest: (() -> Unit)?, achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)?, defaultWeightUnit : Int? = null, isLoggedWorkout : Boolean = false) {
            // This holds the first logged entry only and may be null. All later writes go through
            // safe calls, so with no logged set, edits in this row are not stored anywhere.
            var loggedSet = SetMapper.getExcerciseSetReps(item?.logged_item_workout?.logged_data?.firstOrNull())
            itemView.findViewById<View>(R.id.included_type_reps).visibility = View.VISIBLE
            val prevData = item?.prev_logged_data?.logged_data?.firstOrNull()
            // The previous session's values appear as hints only, so an untouched field stays
            // empty and is never saved as a copy.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text).hint = if(prevData != null && prevData.weight != null) Extensions.toShortString(prevData?.weight!!) else null
            // A previous reps value that does not parse as a number gives no hint, rather than
            // showing the raw text.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_reps_edit_text).hint = if(prevData != null && prevData.reps != null) Extensions.floatOrNull(prevData.reps!!)?.let { Extensions.toShortString(it) } else null
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_time_edit_text).hint = Extensions.formatSeconds(prevData?.log_time)
            // A given default unit wins over both the item's own unit and the previous session's.
            // Values other than 0 (kg) or 1 (lbs) change nothing.
            if(defaultWeightUnit != null) {
                if(defaultWeightUnit == 0) {
                    item?.weightUnit = "kg"
                    loggedSet?.weight_unit = 0
                } else if(defaultWeightUnit == 1) {
                    item?.weightUnit = "lbs"
                    loggedSet?.weight_unit = 1
                }
            } else {
                // The global default is used only when the item has no unit yet, and the previous
                // session's unit, when present, then replaces it. A unit already on the item is
                // left as is.
                if (item?.weightUnit.isNullOrEmpty()) {
                    item?.weightUnit = DataManager.shared.weightUnit
                    if (item?.weightUnit == "kg") {
                        loggedSet?.weight_unit = 0
                    } else if (item?.weightUnit == "lbs") {
                        loggedSet?.weight_unit = 1
                    }
                    // for previous logged data
                    if (prevData?.weight_unit != null) {
                        println("Checking weight unit from prev data")
                        // Any stored previous unit other than 0 is treated as pounds, and it
                        // overrides the global default chosen just above.
                        if (prevData?.weight_unit!! == 0) {
                            println("Checking weight unit from prev data = 0")
                            item?.weightUnit = "kg"
                            loggedSet?.weight_unit = 0
                        } else {
                            println("Checking weight unit from prev data = 1")
                            item?.weightUnit = "lbs"
                            loggedSet?.weight_unit = 1
                        }
                    }

                }
            }
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<TextView>(R.id.reps_weight_textview).text = item?.weightUnit
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_reps_edit_text).setText(loggedSet?.reps)
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text).setText(loggedSet?.weight)
            // Logged workouts show the formatted log time. Otherwise the item's own time string is
            // shown.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_time_edit_text).setText(if(isLoggedWorkout) getDate(loggedSet?.log_time) else item?.time_str)
            // The checkbox is ticked only when bodyweight is exactly 1. Null or any other value
            // leaves it as it is.
            val isBodyWeight = if((loggedSet == null || loggedSet?.bodyweight == null) || loggedSet?.bodyweight != 1) false else true
            if(isBodyWeight) {
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox)?.isChecked = true
            }
            // Only an is_logged value of exactly 1 counts as logged.
            val isLogged = if(item?.logged_item_workout == null || item?.logged_item_workout?.is_logged == null || item?.logged_item_workout?.is_logged != 1) false else true
            if (isLogged) {
                // item is logged
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_complete_button).findViewById<FrameLayout>(R.id.reps_background_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_complete_button).findViewById<ImageView>(R.id.reps_complete_checkmark),
                    true,
                    itemView.findViewById<View>(R.id.included_type_reps),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view)
                )

            } else if(item?.logged_item_workout?.is_logged == 0 || prevData?.is_logged != null) {
                // The not-logged style is applied only when the flag is explicitly 0 or the
                // previous session carries a flag. Otherwise the button's look is not touched
                // here.
                updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_complete_button).findViewById<FrameLayout>(R.id.reps_background_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_complete_button).findViewById<ImageView>(R.id.reps_complete_checkmark),
                    false,
                    itemView.findViewById<View>(R.id.included_type_reps),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view),
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view)
                )
            }
            itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).visibility = View.VISIBLE
            // This listener is attached after the checked state is restored above, so that restore
            // does not go through it.
            itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    loggedSet?.bodyweight = 1
                } else {
                    loggedSet?.bodyweight = 0
                }
            }
            // This only applies when no default unit was given. The item and position are kept in
            // the presenter's shared fields, so the shared unit button acts on whichever row last
            // gained focus. Losing focus hides the button.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text)
                .setOnFocusChangeListener { view, hasFocus ->
                    if(defaultWeightUnit == null) {
                        if (hasFocus) {
                            LogWorkoutPresenterNew.changeWeightUnitButton?.visibility = View.VISIBLE
                            LogWorkoutPresenterNew.currentWorkoutExercise = item
                            LogWorkoutPresenterNew.currentItemPosition = this.position
                            LogWorkoutPresenterNew.changeWeightUnitButton?.text = item?.weightUnit ?: DataManager.shared.weightUnit
                            unitChangeRequest?.invoke()
                        } else {
                            LogWorkoutPresenterNew.changeWeightUnitButton?.visibility =
                                View.GONE
                        }
                    }
                }
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    // The raw text is stored unparsed, so clearing the field stores an empty
                    // string.
                    override fun afterTextChanged(p0: Editable?) {
                        val weightText =
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<EditText>(R.id.reps_weight_edit_text).text.toString()
                        loggedSet?.weight = weightText
                    }
                })
            // Reps allow one decimal place, so "8.5" is accepted and "8.55" is not.
            Extensions.addDecimalLimiter(
                itemView.findViewById<View>(R.id.included_type_reps)
                    .findViewById<EditText>(R.id.reps_reps_edit_text),
                1 // Number of decimal places
            )
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<EditText>(R.id.reps_reps_edit_text).addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun afterTextChanged(p0: Editable?) {
                        val repsText =
                            itemView.findViewById<View>(R.id.included_type_reps)
                                .findViewById<EditText>(R.id.reps_reps_edit_text).text.toString()
                        loggedSet?.reps = repsText
                    }
                })
            // Time is set through a picker, not typed.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_time_edit_text).setOnClickListener { view ->
                showTimerPicker(
                    item,
                    view as EditText,
                    loggedSet,
                    KIOSingleExerciseType.Reps
                )
            }

            // Completion handling, including any achievement callback, runs in the shared handler
            // with this holder.
            itemView.findViewById<View>(R.id.included_type_reps)
                .findViewById<ConstraintLayout>(R.id.reps_complete_button)
                ?.setOnClickListener {
                    handleCompleteClick(
                        this,
                        item,
                        achievementRequest,
                        it
                    )
                }

            // Tapping the unit label runs the same unit handling used by the other rows of this
            // holder.
            itemView.findViewById<View>(R.id.included_type_reps)
                ?.findViewById<TextView>(R.id.reps_weight_textview)
                ?.also { textView ->
                    textView.setOnClickListener { view ->
                        handleWeightUnitTextClick(this, view)
                    }
                }

            itemView.findViewById<View>(R.id.included_type_reps)
                ?.findViewById<TextView>(R.id.reps_reps_textview)
                ?.also { textView ->
                    textView.setOnClickListener { view ->
                        handleRepsTextClick(this, view)
                    }
                }

        }

    }
}
