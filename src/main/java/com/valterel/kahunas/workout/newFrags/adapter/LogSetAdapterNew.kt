/*
 * Shows one editable row per logged set of a single workout exercise, with weight, reps and either
 * an RIR or an RPE field, plus a button that marks the set as done. The adapter only counts and
 * renders rows. Each view holder's bind fills its fields from the set at its position and uses the
 * same position in the previous session's data as hints. It then attaches text watchers that copy
 * every edit back into that set. Tapping the button either logs the set from typed values or from
 * the hints, or it unlogs a logged set. Logging the last set fires an achievement callback, and
 * logging can start the rest timer through a local broadcast. The adapter fields isRIR and isRPE
 * are set during bind and read again when the button is tapped.
 */
package com.valterel.kahunas.workout.newFrags.adapter

import android.content.Intent
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.addDecimalLimiter
import com.valterel.kahunas.supportingFiles.Extensions.changeDrawableBackgroundColor
import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import com.valterel.kahunas.supportingFiles.Extensions.performHapticFeedback
import com.valterel.kahunas.supportingFiles.Extensions.requestEditTextFocus
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetSetsAndReps
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutPresenterNew
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutProviderNew

/**
 * Renders the sets of one exercise; the two callbacks are handed to each bind, and
 * defaultWeightUnit is the fallback unit when neither the exercise nor the previous session
 * supplies one.
 */
class LogSetAdapterNew(
    var exercise: WorkoutExercise,
    var achievementCallback: (() -> Unit)?,
    var defaultWeightUnit: Int?,
    var isLoggedWorkout: Boolean,
    var unitChangeRequest: (() -> Unit)?
) : RecyclerView.Adapter<LogSetAdapterNew.LogSetViewHolder>() {

    /**
     * Call after the set has been removed from workoutLoggedSets. The range update makes the rows
     * below rebind, so their numbers from the "%02d" label shift down by one.
     */
    fun updateListOnItemRemoved(itemPosition: Int) {
        // Read before notifying; the range spans the whole remaining list, which covers at least
        // every row after itemPosition.
        val samplesLength = exercise.workoutLoggedSets?.size ?: 0
        notifyItemRemoved(itemPosition)
        notifyItemRangeChanged(itemPosition, samplesLength)
    }

    /**
     * Shared by all rows and set only to true during bind; the button handler and
     * setPlacholdersAsValues read them to decide which of the RIR or RPE fields count.
     */
    var isRIR = false
    var isRPE = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogSetViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.new_item_log_sets_reps_single_set, parent, false)
        return LogSetViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null set list gives zero rows.
        return exercise.workoutLoggedSets?.size?:0
    }

    override fun onBindViewHolder(holder: LogSetViewHolder, position: Int) {
        val exercise = this.exercise
        // A bind happens only when the list exists, its entry at this position is non-null and
        // exercise_type is non-null; otherwise the row is not touched here.
        if (exercise.workoutLoggedSets != null && exercise.workoutLoggedSets!![position] != null) {
            exercise.exercise_type?.let {
                // rest_period is passed as text, so the rest-timer check below compares against
                // "null" as well as empty.
                holder.bind(exercise, exercise.rest_period.toString(),{unitChangeRequest?.invoke()}, achievementCallback)
            }
        }
    }

    /**
     * Inner so it can read the adapter's defaultWeightUnit, isRIR and isRPE.
     */
    inner class LogSetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The text watchers the last bind added, each writing into the set it was bound to.
        private val textWatchers = ArrayList<Pair<EditText, TextWatcher>>()

        /**
         * Registers the watcher and records it, so the next bind of this holder can detach it
         * before refilling the fields.
         */
        private fun EditText.watch(watcher: TextWatcher) {
            addTextChangedListener(watcher)
            textWatchers.add(this to watcher)
        }

        fun bind(exercise: WorkoutExercise,  coachRestPeriod: String?,unitChangeRequest: (() -> Unit)?, achievementCallback: (() -> Unit)?) {
            // They come off before the fields are filled below, so a row bound to another set
            // writes into that set only.
            textWatchers.forEach { (field, watcher) -> field.removeTextChangedListener(watcher) }
            textWatchers.clear()
            // Row label is the 1-based position padded to two digits, e.g. position 0 shows "01"
            // and position 9 shows "10".
            itemView.findViewById<TextView>(R.id.sets_reps_sets_value).text = String.format("%02d", position + 1)

            val repsEditText =itemView.findViewById<EditText>(R.id.sets_reps_reps_edit_text)
            repsEditText.addDecimalLimiter (1)

            // The text watchers below write into the object returned here, captured at bind time.
            var currentSet = SetMapper.getExcerciseSetSetsAndReps(exercise.workoutLoggedSets?.get(position))
            val lastSet = SetMapper.getExcerciseSetSetsAndReps(exercise.workoutLoggedSets?.lastOrNull())
            if (lastSet != null) {
                itemView.findViewById<EditText>(R.id.sets_reps_weight_edit_text).setText(lastSet.weight)
                itemView.findViewById<EditText>(R.id.sets_reps_reps_edit_text).setText(lastSet.reps)
                itemView.findViewById<EditText>(R.id.sets_reps_rir_edit_text).setText(lastSet.rir)
                itemView.findViewById<EditText>(R.id.sets_reps_rpe_edit_text).setText(lastSet.rpe)
            }
            when {
                // RIR wins when both are configured: an exercise with rir "2" and rpe_rating "8"
                // shows only the RIR box.
                !exercise.rir.isNullOrEmpty() -> {
                    isRIR = true
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rir_view).visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rpe_view).visibility = View.GONE
                }
                !exercise.rpe_rating.isNullOrEmpty() -> {
                    isRPE = true
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rir_view).visibility = View.GONE
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rpe_view).visibility = View.VISIBLE
                }
                exercise.rir.isNullOrEmpty() && exercise.rpe_rating.isNullOrEmpty() -> {
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rir_view).visibility = View.GONE
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rpe_view).visibility = View.GONE
                }
            }

            // The previous session's set at the same index supplies hints; a shorter previous
            // session leaves later rows without hints.
            val lastLoggedSet = exercise.prev_logged_data?.logged_data?.getOrNull(position)

            itemView.findViewById<EditText>(R.id.sets_reps_weight_edit_text).hint = lastLoggedSet?.weight?.toShortString()
            itemView.findViewById<EditText>(R.id.sets_reps_reps_edit_text).hint = lastLoggedSet?.reps?.floatOrNull()?.toShortString()
            itemView.findViewById<EditText>(R.id.sets_reps_rir_edit_text).hint = lastLoggedSet?.rir
            itemView.findViewById<EditText>(R.id.sets_reps_rpe_edit_text).hint = lastLoggedSet?.rpe_rating

            // Filled only once per exercise: its own unit first, then the previous set's unit,
            // then the default. Because it is stored on the exercise, every later row reuses it.
            if (exercise.weight_unit == null) exercise.weight_unit = lastLoggedSet?.weight_unit ?: defaultWeightUnit

            // Any value other than 0 or 1 leaves weightUnit as it was, and the label then falls
            // back to the app-wide unit.
            when (exercise.weight_unit) {
                0 -> exercise.weightUnit = "kg"
                1 -> exercise.weightUnit = "lbs"
            }

            itemView.findViewById<TextView>(R.id.sets_reps_weight_unit_textview).text =
                exercise.weightUnit ?: DataManager.shared.weightUnit

            // These fields are filled while no watcher is attached, so filling them does not write
            // back into the set. The watchers go on below.
            itemView.findViewById<EditText>(R.id.sets_reps_weight_edit_text).setText(currentSet?.weight)
            itemView.findViewById<EditText>(R.id.sets_reps_reps_edit_text).setText(currentSet?.reps)
            itemView.findViewById<EditText>(R.id.sets_reps_rir_edit_text).setText(currentSet?.rir)
            itemView.findViewById<EditText>(R.id.sets_reps_rpe_edit_text).setText(currentSet?.rpe)

            // A logged set gets the accent styling. An unlogged set, or one whose previous-session
            // entry is unlogged, gets the plain styling. Otherwise the styling is left as it is.
            when {
                currentSet?.is_logged == 1 -> {
                    val backgroundView = itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button).findViewById<FrameLayout>(R.id.sets_reps_complete_background_view)
                    val checkmark = itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button).findViewById<ImageView>(R.id.sets_reps_complete_checkmark)
                    updateCheckmarkButton(backgroundView, checkmark,true)
                }
                currentSet?.is_logged == 0 || lastLoggedSet?.is_logged == 0 -> {
                    val backgroundView = itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button).findViewById<FrameLayout>(R.id.sets_reps_complete_background_view)
                    val checkmark = itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button).findViewById<ImageView>(R.id.sets_reps_complete_checkmark)
                    updateCheckmarkButton(backgroundView, checkmark,false)
                }

            }

            // Keep the current set in sync with the edited fields
            itemView.findViewById<EditText>(R.id.sets_reps_weight_edit_text).watch(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    currentSet?.weight = itemView.findViewById<EditText>(R.id.sets_reps_weight_edit_text).text.toString()
                }
            })

            itemView.findViewById<EditText>(R.id.sets_reps_reps_edit_text).watch(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    currentSet?.reps = itemView.findViewById<EditText>(R.id.sets_reps_reps_edit_text).text.toString()
                }
            })

            itemView.findViewById<EditText>(R.id.sets_reps_rir_edit_text).watch(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    currentSet?.rir = itemView.findViewById<EditText>(R.id.sets_reps_rir_edit_text).text.toString()
                }
            })

            itemView.findViewById<EditText>(R.id.sets_reps_rpe_edit_text).watch(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // The RPE text is stored in both rpe and rpe_rating.
                    val editRPE = itemView.findViewById<EditText>(R.id.sets_reps_rpe_edit_text).text.toString()
                    currentSet?.rpe = editRPE
                    currentSet?.rpe_rating = editRPE
                }
            })

            // Example: with default unit 0 and a previous weight of 80 in unit 1, focusing shows
            // the unit button. With 80 in unit 0, or no previous weight, nothing happens on either
            // focus gain or loss. With no default unit, the button is always shown on focus.
            itemView.findViewById<EditText>(R.id.sets_reps_weight_edit_text).setOnFocusChangeListener { _, hasFocus ->
                // With a default unit set, only offer the unit switch when the previous weight was logged in another unit
                if (defaultWeightUnit != null &&
                    (!((lastLoggedSet?.weight ?: 0f) > 0f) ||
                    lastLoggedSet?.weight_unit == defaultWeightUnit)) {
                    return@setOnFocusChangeListener
                }

                if (hasFocus) {
                    // The button is a single shared view, so its text shows this exercise's unit
                    // whichever row has focus.
                    LogWorkoutPresenterNew.changeWeightUnitButton?.apply {
                        visibility = View.VISIBLE
                        text = exercise.weightUnit ?: DataManager.shared.weightUnit
                    }
                    unitChangeRequest?.invoke()
                } else {
                    LogWorkoutPresenterNew.changeWeightUnitButton?.visibility = View.GONE
                }
            }
            // The set is looked up again at click time from the holder's current position, not
            // taken from the one captured at bind.
            itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button)?.setOnClickListener { view ->
                view.performHapticFeedback(view, false)
                val currentSet = SetMapper.getExcerciseSetSetsAndReps(exercise.workoutLoggedSets?.get(position))

                // An empty row whose hints are complete gets logged from the hints and the click
                // ends there.
                if (setPlacholdersAsValues(currentSet)) return@setOnClickListener

                val weightValue = itemView.findViewById<EditText>(R.id.sets_reps_weight_edit_text).text.toString()
                val repsValue = itemView.findViewById<EditText>(R.id.sets_reps_reps_edit_text).text.toString()
                val rirValue = if (isRIR) itemView.findViewById<EditText>(R.id.sets_reps_rir_edit_text).text.toString() else null
                val rpeValue = if (!isRIR && isRPE) itemView.findViewById<EditText>(R.id.sets_reps_rpe_edit_text).text.toString() else null

                // A logged set is always unlogged on tap. An unlogged set is logged only when both
                // weight and reps have text. Otherwise the tap does nothing beyond the haptic
                // feedback.
                when {
                    currentSet?.is_logged == 1 -> {
                        // Set as not logged and remove checkmark
                        setIsLogged(currentSet, islogged = 0, checkmarkStatus = false)
                    }
                    weightValue.isNotEmpty() && repsValue.isNotEmpty() -> {
                        // Set as logged and add checkmark
                        setIsLogged(currentSet, islogged = 1, checkmarkStatus = true)

                        // Check if this is the last set
                        if (exercise.sets?.toIntOrNull()?.toString() == (position + 1).toString()) {
                            achievementCallback?.invoke()
                        }

                        // Handle rest timer
                        if (DataManager.shared.restTimerSwitchStatus && exercise.isNeedRest) {
                            val restTimerSwitchStatus = DataManager.shared.restTimerSwitchStatus
                            val overrideRestTimerSwitchStatus = DataManager.shared.overrideRestTimerSwitchStatus
                            if (restTimerSwitchStatus) {
                                if (overrideRestTimerSwitchStatus) {
                                    sendRestTimerBroadcast(coachRestPeriod)
                                } else if (!coachRestPeriod.isNullOrEmpty() && coachRestPeriod != "null" && coachRestPeriod.toInt() != 0) {
                                    sendRestTimerBroadcast(coachRestPeriod)
                                }
                            }
                        }
                    }
                }
            }

            // Tapping a label focuses its field
            itemView.findViewById<TextView>(R.id.sets_reps_weight_unit_textview).setOnClickListener {
                requestEditTextFocus(itemView.findViewById(R.id.sets_reps_weight_edit_text))
            }

            itemView.findViewById<TextView>(R.id.sets_reps_reps_textview).setOnClickListener {
                requestEditTextFocus(itemView.findViewById(R.id.sets_reps_reps_edit_text))
            }

            itemView.findViewById<TextView>(R.id.sets_reps_rir_textview).setOnClickListener {
                requestEditTextFocus(itemView.findViewById(R.id.sets_reps_rir_edit_text))
            }

            itemView.findViewById<TextView>(R.id.sets_reps_rpe_textview).setOnClickListener {
                requestEditTextFocus(itemView.findViewById(R.id.sets_reps_rpe_edit_text))
            }
        }

        /**
         * Returns true when it logged the set from the hints, telling the caller to stop. Filling
         * applies only while weight and reps are empty and at least one of the RIR or RPE fields
         * is empty. Example with no RIR or RPE: hints "80" and "8" become the field texts and the
         * set is marked logged. If any needed hint is missing, it returns false and the caller's
         * normal checks run.
         */
        private fun setPlacholdersAsValues(currentSet: ExerciseSetSetsAndReps?): Boolean {
            val weightValue = itemView.findViewById<EditText>(R.id.sets_reps_weight_edit_text)
            val repsValue = itemView.findViewById<EditText>(R.id.sets_reps_reps_edit_text)
            val rirValue = itemView.findViewById<EditText>(R.id.sets_reps_rir_edit_text)
            val rpeValue = itemView.findViewById<EditText>(R.id.sets_reps_rpe_edit_text)

            if (
                weightValue?.text.toString().isEmpty() &&
                repsValue.text.toString().isEmpty() &&
                (rirValue.text.toString().isEmpty() || rpeValue.text.toString().isEmpty())
            ) {
                val weightHintValue = weightValue?.hint?.toString()
                val repsHintValue = repsValue?.hint?.toString()
                when {
                    // RIR is checked before RPE, matching the precedence used when bind picks
                    // which box to show.
                    isRIR -> {
                        val rirHintValue = rirValue?.hint?.toString()
                        if (weightHintValue.isNullOrEmpty().not() &&
                            repsHintValue.isNullOrEmpty().not() &&
                            rirHintValue.isNullOrEmpty().not()
                        ) {
                            // setText fires the watchers added in bind, so the copied hints also
                            // reach the set captured there.
                            weightValue.setText(weightValue.hint.toString())
                            repsValue.setText(repsValue.hint.toString())
                            rirValue.setText(rirValue.hint.toString())
                            setIsLogged(currentSet, islogged = 1, checkmarkStatus = true)
                            return true
                        }
                    }
                    isRPE -> {
                        val rpeHintValue = rpeValue?.hint?.toString()
                        if (weightHintValue.isNullOrEmpty().not() &&
                            repsHintValue.isNullOrEmpty().not() &&
                            rpeHintValue.isNullOrEmpty().not()
                        ) {
                            weightValue.setText(weightValue.hint.toString())
                            repsValue.setText(repsValue.hint.toString())
                            rpeValue.setText(rpeValue.hint.toString())
                            setIsLogged(currentSet, islogged = 1, checkmarkStatus = true)
                            return true
                        }
                    }
                    else -> {
                        if (weightHintValue.isNullOrEmpty().not() &&
                            repsHintValue.isNullOrEmpty().not()
                        ) {
                            weightValue.setText(weightValue.hint.toString())
                            repsValue.setText(repsValue.hint.toString())
                            setIsLogged(currentSet, islogged = 1, checkmarkStatus = true)
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Sends nothing if the provider instance or its broadcast manager is null. The extra
         * carries the coach period text, which can be null or empty when override is on.
         */
        private fun sendRestTimerBroadcast(coachRestPeriod: String?) {
            val intent = Intent("com.valterel.kahunas.countdown.start.timer.action").apply {
                putExtra("com.valterel.kahunas.workout.log.rest.timer.coach.extra", coachRestPeriod)
            }
            LogWorkoutProviderNew.instance?.localBroadcastManager?.sendBroadcast(intent)
        }

        /**
         * Writes the flag first, then restyles the row to match; a null set still gets restyled.
         */
        private fun setIsLogged(currentSet: ExerciseSetSetsAndReps?, islogged: Int?, checkmarkStatus: Boolean) {
            currentSet?.is_logged = islogged
            val backgroundView = itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button)
                .findViewById<FrameLayout>(R.id.sets_reps_complete_background_view)
            val checkmark = itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button)
                .findViewById<ImageView>(R.id.sets_reps_complete_checkmark)
            updateCheckmarkButton(backgroundView, checkmark, checkmarkStatus)
        }

        /**
         * true gives the done look: tinted row and field boxes, a filled circle without stroke and
         * a white check. false restores a transparent row, secondary-coloured boxes, the stroked
         * circle and the default icon tint.
         */
        private fun updateCheckmarkButton(backgroundView: View, checkmark: ImageView, accentColor: Boolean) {

            if (accentColor) {
                // Switch the checkmark background to the circle without stroke
                backgroundView.setBackgroundResource(R.drawable.new_circular_background_no_stroke)

                // The same colour is applied to the row and to all four field boxes, hidden ones
                // included.
                itemView.setBackgroundColor(itemView.resources.getColor(R.color.tagBackgroundColorAlphar, itemView.context.theme))

                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_weight_view).let { background -> background.changeDrawableBackgroundColor(background, itemView.resources.getColor(R.color.tagBackgroundColorAlphar, itemView.context.theme)) }
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_reps_view).let { background -> background.changeDrawableBackgroundColor(background, itemView.resources.getColor(R.color.tagBackgroundColorAlphar, itemView.context.theme)) }
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rir_view).let { background -> background.changeDrawableBackgroundColor(background, itemView.resources.getColor(R.color.tagBackgroundColorAlphar, itemView.context.theme)) }
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rpe_view).let { background -> background.changeDrawableBackgroundColor(background, itemView.resources.getColor(R.color.tagBackgroundColorAlphar, itemView.context.theme)) }

                backgroundView.changeDrawableBackgroundColor(backgroundView, itemView.resources.getColor(R.color.tagBackgroundColor, itemView.context.theme))

                checkmark.imageTintList = ColorStateList.valueOf(
                    itemView.resources.getColor(R.color.white, itemView.context.theme))
            } else {

                itemView.setBackgroundColor(itemView.resources.getColor(R.color.transparent, itemView.context.theme))

                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_weight_view).let { background -> background.changeDrawableBackgroundColor(background, itemView.resources.getColor(R.color.newBackgroundSecondaryColor, itemView.context.theme)) }
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_reps_view).let { background -> background.changeDrawableBackgroundColor(background, itemView.resources.getColor(R.color.newBackgroundSecondaryColor, itemView.context.theme)) }
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rir_view).let { background -> background.changeDrawableBackgroundColor(background, itemView.resources.getColor(R.color.newBackgroundSecondaryColor, itemView.context.theme)) }
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rpe_view).let { background -> background.changeDrawableBackgroundColor(background, itemView.resources.getColor(R.color.newBackgroundSecondaryColor, itemView.context.theme)) }

                // Restore the checkmark's default circular background
                backgroundView.setBackgroundResource(R.drawable.new_circular_background)
                checkmark.imageTintList = ColorStateList.valueOf(
                    itemView.resources.getColor(R.color.iconTintColor, itemView.context.theme))
            }
        }
    }
}
