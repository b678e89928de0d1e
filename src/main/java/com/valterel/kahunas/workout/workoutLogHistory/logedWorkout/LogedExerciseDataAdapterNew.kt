/*
 * Renders a list of WorkoutExercise records as RecyclerView rows. Each row shows the planned
 * exercise parameters, an optional media thumbnail and notes, and, when the adapter is loggable,
 * the values that were logged for that exercise. onBindViewHolder hands the adapter's constructor
 * flags and the whole list to ExerciseDataViewHolder.bind. bind applies the accent theme and fills
 * the parameter chips through the set* methods, then calls setLoggableItems, which picks a result
 * layout from exerciseMainType and the exercise's own exercise_type and delegates to one of the
 * workout* methods. Rows are recycled, so most setters write both the shown and the hidden state
 * of their views, and taps reach onItemClick as a Float row index.
 */
package com.valterel.kahunas.workout.workoutLogHistory.logedWorkout

import android.graphics.drawable.Drawable
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import at.blogc.android.views.ExpandableTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.changeDrawableBackgroundColor
import com.valterel.kahunas.supportingFiles.Extensions.changeDrawableStrokeColor
import com.valterel.kahunas.supportingFiles.Extensions.convertNumberToChar
import com.valterel.kahunas.supportingFiles.Extensions.getMinsAndSecs
import com.valterel.kahunas.supportingFiles.Extensions.hasEllipsis
import com.valterel.kahunas.supportingFiles.Extensions.toShortStringTwoPlaces
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.SquareLayout
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.KIOMediaType
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.Media
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.google.android.material.button.MaterialButton
import com.stfalcon.imageviewer.StfalconImageViewer

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * The constructor values are plain vars read on every bind, so a change to list, itemTag or any
 * flag reaches the screen only once rows are rebound; the adapter never calls a notify method
 * itself. itemTag drives the badge text, isSuperSet and isCircuitSet change both the badge and
 * which logged layouts appear, exerciseMainType is compared with KIOExerciseType values, and
 * isFromExerciseDetails switches each row between the normal body and a compact header holding
 * workout name and date.
 */
class LogedExerciseDataAdapterNew(
        var list: ArrayList<WorkoutExercise>,
        var itemTag: String?,
        var isSuperSet: Boolean,
        var isCircuitSet: Boolean,
        var isLoggable: Boolean,
        var exerciseMainType: Int,
        var isFromExerciseDetails: Boolean,
        var onItemClick: ((Float) -> Unit)? = null
) : RecyclerView.Adapter<LogedExerciseDataAdapterNew.ExerciseDataViewHolder>() {

    /**
     * Keeps no fields of its own: every view is looked up by id from itemView during each bind.
     * All state therefore lives in the views and carries over between recycled rows unless a
     * setter overwrites it.
     */
    class ExerciseDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Binds one row. list is used only for its size, to reverse the index reported on tap.
         * item may be null, in which case every setter receives null or 0 and takes its empty
         * path, hiding its chip.
         */
        fun bind(
                list: ArrayList<WorkoutExercise>,
                item: WorkoutExercise?,
                itemTag: String?,
                isSuperSet: Boolean,
                isCircuitSet: Boolean,
                exerciseMainType: Int,
                isLoggable: Boolean,
                isFromExerciseDetails: Boolean,
                onItemClick: ((Float) -> Unit)?
        ) {
            /* Apply theme */
            val accentColor = KIOThemeManager.shared.accentColor()
            // With no accent colour configured nothing is tinted here, and the views keep the tint
            // from the layout or from an earlier bind of this recycled row.
            accentColor?.let { color ->
                val alphaColor = ColorUtils.setAlphaComponent(color, 20)

                // Top icon background tint
                itemView.findViewById<SquareLayout>(R.id.exercise_alpha_tag_container).backgroundTintList = ColorStateList.valueOf(color)

                // Set up exercise parameters with proper background tint
                itemView.findViewById<LinearLayout>(R.id.exercise_sets_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.reps_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.rest_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.rir_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.rpe_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.intensity_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.kcal_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.tempo_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.distance_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.time_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)

            }

            // Convert position to float and reverse the order
            val clickPosition = if (isFromExerciseDetails) (list.size - 1 - position).toFloat() else 0f

            // Update click listener to pass the reversed position
            if (isFromExerciseDetails) {
                itemView.setOnClickListener {
                    onItemClick?.invoke(clickPosition)
                }
            }

            // setTheme runs before the setters so chip colours are in place before visibility is
            // decided. setLoggableItems runs last because it hides every result layout and then
            // shows only the one matching this exercise.
            setTheme(isLoggable)
            setSets(item?.sets)
            setReps(item?.reps)
            setRest(item?.rest_period)
            setRir(item?.rir)
            setRpe(item?.rpe_rating)
            setIntensity(item?.intensity)
            setTempo(item?.tempo)
            setMedia(item?.media)
            setNotes(item?.user_notes)
            setKcal(item?.kcal)
            setHeartRate(item?.heart_rate)
            // A null time_period becomes 0, which setTime treats as no time and hides the time
            // chip.
            setTime(item?.time_period ?: 0)
            setDistance(item?.distance, item?.distance_unit)
            setLoggableItems(item, exerciseMainType, isLoggable, isCircuitSet, isSuperSet, onItemClick, clickPosition, isFromExerciseDetails)


            // Set layout visibility and content based on isFromExerciseDetails
            if (isFromExerciseDetails) {
                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.exercise_body).visibility = View.GONE
                itemView.findViewById<android.widget.LinearLayout>(R.id.exercise_details_header).visibility = View.VISIBLE
                val exerciseNameTextView = itemView.findViewById<TextView>(R.id.exercise_name_details_text_view)
                exerciseNameTextView.text = item?.workout_name ?: ""
                try {
                    // created_at is read with the pattern yyyy-MM-dd HH:mm:ss and then rendered in
                    // the device's default zone as day, short month name and four-digit year, with
                    // the day written without a leading zero.
                    val formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                    val localTime = DateTime.parse(item?.created_at, formatter).withZone(DateTimeZone.getDefault())
                    itemView.findViewById<TextView>(R.id.data_text_view).text = localTime.toString("d MMM yyyy")
                } catch (e: Exception) {
                    itemView.findViewById<TextView>(R.id.data_text_view).text = ""
                }
            } else {
                // Regular layout
                itemView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.exercise_body).visibility = View.VISIBLE
                itemView.findViewById<android.widget.LinearLayout>(R.id.exercise_details_header).visibility = View.GONE
                val exerciseNameTextView = itemView.findViewById<TextView>(R.id.exercise_name_text_view)
                exerciseNameTextView.text = item?.exercise_name ?: ""

                // Badge text: a superset or circuit tagged "A" labels its rows A1, A2, A3, using
                // the 0-based position plus one. Any other tagged list shows the bare tag on every
                // row. With no tag the position itself goes through convertNumberToChar.
                when {
                    itemTag != null && isSuperSet -> {
                        val text = itemTag + (position + 1)
                        itemView.findViewById<TextView>(R.id.exercise_alpha_tag).text = text
                    }
                    itemTag != null && isCircuitSet -> {
                        val text = itemTag + (position + 1)
                        itemView.findViewById<TextView>(R.id.exercise_alpha_tag).text = text
                    }
                    itemTag != null -> itemView.findViewById<TextView>(R.id.exercise_alpha_tag).text = itemTag
                    else -> itemView.findViewById<TextView>(R.id.exercise_alpha_tag).text = position.convertNumberToChar()
                }
            }
        }

        /**
         * Fills the logged-results area below the planned parameters. When isLoggable is false
         * nothing here runs apart from the details-mode background, so a non-loggable row shows
         * only planned values. onItemClick and onItemClickPosition pass unchanged to the workout*
         * methods, which attach them to their read-only fields.
         */
        private fun setLoggableItems(
                item: WorkoutExercise?,
                exerciseMainType: Int,
                isLoggable: Boolean,
                isCircuitSet: Boolean,
                isSuperSet: Boolean,
                onItemClick: ((Float) -> Unit)?,
                onItemClickPosition: Float,
                isFromExerciseDetails: Boolean = false
        ) {

            // Details-mode rows give the logged container the new_edit_text_background drawable.
            // Normal rows keep whatever background the layout or a previous bind left.
            if (isFromExerciseDetails) {
                setBackgraundForItem(itemView.findViewById<LinearLayout>(R.id.loggable_workout_container))
            }
            if (isLoggable) {

                /* Apply theme */
                val accentColor = KIOThemeManager.shared.accentColor()
                // Colours the stopwatch icon and the timer text with the accent. The timer box is
                // tinted at alpha 10 of 255, fainter than the alpha 20 used for the parameter
                // chips.
                accentColor?.let { color ->
                    itemView.findViewById<ImageButton>(R.id.stop_watch_btn).imageTintList = ColorStateList.valueOf(color)
                    itemView.findViewById<TextView>(R.id.item_timer_textview).setTextColor(color)

                    val translucentColor = ColorUtils.setAlphaComponent(color, 10)
                    itemView.findViewById<LinearLayout>(R.id.item_timer_view).backgroundTintList = ColorStateList.valueOf(translucentColor)
                }
                val exerciseType = item?.exercise_type
                // A recycled row may have shown another type: every type layout is hidden before
                // this row's own is shown.
                listOf(R.id.included_type_sets_reps, R.id.included_type_reps, R.id.included_type_kcal, R.id.included_type_distance,
                        R.id.included_type_time, R.id.warmup_cooldown_complete_button).forEach { itemView.findViewById<View>(it).visibility = View.GONE }
                // Warmup and cooldown rows never show the menu button or the timer. A SetsReps
                // exercise gets the full sets table. Every other type collapses to a single
                // completion checkmark whose state comes from is_logged on the exercise itself: 1
                // means logged, and any other value, null included, is drawn as not logged.
                if (exerciseMainType == KIOExerciseType.WARMUP.value) {

                    itemView.findViewById<ImageButton>(R.id.new_menu_btn).visibility = View.GONE
                    itemView.findViewById<ConstraintLayout>(R.id.exercise_timer_container).visibility = View.GONE
                    println("EXERCISE_TYPE $exerciseType")
                    if (exerciseType == KIOSingleExerciseType.SetsReps.value) {
                        itemView.findViewById<LinearLayout>(R.id.loggable_workout_container).visibility = View.VISIBLE
                        workoutSetsAndReps(item, onItemClick, onItemClickPosition)
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.warmup_cooldown_complete_button).visibility = View.VISIBLE
                        // accentColor here holds a Boolean logged flag. updateCheckmarkButton uses
                        // it to choose between the filled and the outlined look.
                        val accentColor = item?.is_logged == 1
                        updateCheckmarkButton(
                                itemView.findViewById(R.id.warmup_cooldown_background_view),
                                itemView.findViewById(R.id.warmup_cooldown_complete_checkmark),
                                accentColor
                        )
                    }


                } else if (exerciseMainType == KIOExerciseType.COOLDOWN.value) {

                    itemView.findViewById<ImageButton>(R.id.new_menu_btn).visibility = View.GONE
                    itemView.findViewById<ConstraintLayout>(R.id.exercise_timer_container).visibility = View.GONE

                    val cooldownExerciseType = item?.exercise_type

                    if (cooldownExerciseType == KIOSingleExerciseType.SetsReps.value) {
                        itemView.findViewById<LinearLayout>(R.id.loggable_workout_container).visibility = View.VISIBLE
                        workoutSetsAndReps(item, onItemClick, onItemClickPosition)
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.warmup_cooldown_complete_button).visibility = View.VISIBLE
                        val accentColor = item?.is_logged == 1
                        updateCheckmarkButton(
                                itemView.findViewById(R.id.warmup_cooldown_background_view),
                                itemView.findViewById(R.id.warmup_cooldown_complete_checkmark),
                                accentColor
                        )
                    }
                }
                // check type of workout
                else if (exerciseMainType == KIOExerciseType.WORKOUT.value) {


                    // Workout rows always show the logged container. Any other exerciseMainType
                    // value leaves the container and all result layouts as the reset above left
                    // them.
                    itemView.findViewById<LinearLayout>(R.id.loggable_workout_container).visibility = View.VISIBLE

                    if (isSuperSet) {
                        itemView.findViewById<ImageButton>(R.id.new_menu_btn).visibility = View.GONE
                    }

                    // True for supersets and for anything that is not a circuit, so a circuit row
                    // that is not also a superset shows no result layout at all. An exercise_type
                    // matching none of the five single types also shows nothing, because the when
                    // below has no else branch.
                    if (isSuperSet || !isCircuitSet) {
                        // check exercise type: sets and reps, reps, kcal, distance or time
                        when (exerciseType) {
                            // Each single type has its own workout* method, which makes its
                            // included layout visible and fills it from logged_data.
                            KIOSingleExerciseType.SetsReps.value -> {
                                workoutSetsAndReps(item, onItemClick, onItemClickPosition)
                            }
                            KIOSingleExerciseType.Reps.value -> {
                                workoutReps(item, onItemClick, onItemClickPosition)
                            }
                            KIOSingleExerciseType.Kcal.value -> {
                                workoutKcal(item, onItemClick, onItemClickPosition)
                            }
                            KIOSingleExerciseType.Distance.value -> {
                                workoutDistance(item, onItemClick, onItemClickPosition)
                            }
                            KIOSingleExerciseType.Time.value -> {
                                workoutTime(item, onItemClick, onItemClickPosition)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Repeats the chip tints applied in bind and also colours every chip's title and value
         * text with the full accent. Chips are tinted whether or not they end up visible, so the
         * later setters only need to toggle visibility. The add-set button inside the sets table
         * is coloured only for loggable rows.
         */
        private fun setTheme(isLoggable: Boolean?) {
            /* Apply theme */
            val accentColor = KIOThemeManager.shared.accentColor()
            accentColor?.let { color ->
                val alphaColor = ColorUtils.setAlphaComponent(color, 20)

                // Top icon background tint
                itemView.findViewById<SquareLayout>(R.id.exercise_alpha_tag_container).backgroundTintList = ColorStateList.valueOf(color)

                // Set up exercise parameters with proper background tint
                itemView.findViewById<LinearLayout>(R.id.exercise_sets_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.reps_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.rest_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.rir_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.rpe_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.intensity_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.kcal_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.tempo_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.distance_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)
                itemView.findViewById<LinearLayout>(R.id.time_view_new).backgroundTintList = ColorStateList.valueOf(alphaColor)

                // Set text colors
                itemView.findViewById<TextView>(R.id.sets_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.sets_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.reps_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.reps_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.rest_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.rest_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.rir_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.rir_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.rpe_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.rpe_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.intensity_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.intensity_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.kcal_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.kcal_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.tempo_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.tempo_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.heart_rate_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.heart_rate_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.distance_text_view_title).setTextColor(color)
                itemView.findViewById<TextView>(R.id.distance_text_view_second_new).setTextColor(color)

                itemView.findViewById<TextView>(R.id.distance_unit_text_view_title).setTextColor(color)

                itemView.findViewById<TextView>(R.id.time_text_view_second_new).setTextColor(color)

                // isLoggable is nullable here, and comparing it with true treats null the same as
                // false.
                if (isLoggable == true) {
                    itemView.findViewById<View>(R.id.included_type_sets_reps)?.findViewById<MaterialButton>(R.id.sets_reps_add_set_btn)?.setTextColor(color)
                    itemView.findViewById<View>(R.id.included_type_sets_reps)?.findViewById<MaterialButton>(R.id.sets_reps_add_set_btn)?.setBackgroundColor(alphaColor)
                }
            }
        }

        /**
         * Shows the sets-and-reps table. It hides the timer, the menu and the add-set button,
         * labels the weight unit, picks the RIR or RPE column title and handles the bodyweight
         * checkbox. It then installs a nested adapter over logged_data.
         */
        private fun workoutSetsAndReps(item: WorkoutExercise?, onItemClick: ((Float) -> Unit)?, onItemClickPosition: Float) {

            itemView.findViewById<View>(R.id.included_type_sets_reps).visibility = View.VISIBLE
            itemView.findViewById<ConstraintLayout>(R.id.exercise_timer_container).visibility = View.GONE
            itemView.findViewById<ImageButton>(R.id.new_menu_btn).visibility = View.GONE
            itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<MaterialButton>(R.id.sets_reps_add_set_btn).visibility = View.GONE

            itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<TextView>(R.id.sets_reps_weight_unit).text = DataManager.shared.weightUnit

            itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<TextView>(R.id.sets_reps_weight_unit).text = item?.convertUnit()
            // RIR takes precedence: when both rir and rpe_rating are non-empty, only the RIR title
            // is shown. isNullOrEmpty already returns a non-null Boolean, so comparing the
            // negation with true leaves it unchanged.
            if (!item?.rir.isNullOrEmpty() == true) {
                itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<TextView>(R.id.sets_reps_rir_title).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<TextView>(R.id.sets_reps_rpe_title).visibility = View.GONE
            } else if (!item?.rpe_rating.isNullOrEmpty() == true) {
                itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<TextView>(R.id.sets_reps_rpe_title).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<TextView>(R.id.sets_reps_rir_title).visibility = View.GONE
            }

            // A bodyweight of 0 hides the checkbox. 1 shows it checked, and any other value, null
            // included, shows it unchecked. The checkbox is made neither clickable nor focusable,
            // so it only displays the stored flag.
            if (item?.bodyweight == 0) {
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).visibility = View.GONE
            } else {
                /* Apply theme */
                val accentColor = KIOThemeManager.shared.accentColor()
                accentColor?.let { color ->
                    val bodyweightCheckboxColor = ColorStateList.valueOf(color)
                    itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<AppCompatCheckBox>(R.id.sets_reps_bodyweight_checkbox).buttonTintList = bodyweightCheckboxColor
                }

                itemView.findViewById<ConstraintLayout>(R.id.notes_bw_container)?.visibility = View.VISIBLE
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).isChecked = item?.bodyweight == 1
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).isClickable = false
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).isFocusable = false
            }

            // The safe call means a layout without the sets list simply gets no adapter.
            val setsReps = itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<RecyclerView>(R.id.sets_reps_recyclerview)
            // The inner sets adapter is replaced on every bind, and dropped when logged_data is
            // null. It gets the same click position and callback as this row.
            setsReps?.adapter = item?.logged_data?.let { loggedData ->
                LogedSetAdaperNew(loggedData, onItemClickPosition, onItemClick)
            }
        }

        /**
         * Shows the Reps layout from the first logged entry only; further entries in logged_data
         * are not displayed. The reps, weight and time fields are filled and then turned into tap
         * targets by setEnable. The completion checkmark reflects is_logged on the exercise.
         */
        private fun workoutReps(item: WorkoutExercise?, onItemClick: ((Float) -> Unit)?, onItemClickPosition: Float) {

            println("WORKOUT_EXERCISE $item")

            // Show the included layout
            itemView.findViewById<View>(R.id.included_type_reps).visibility = View.VISIBLE

            // Hide the timer container
            itemView.findViewById<ConstraintLayout>(R.id.exercise_timer_container).visibility = View.GONE

            // The unit label comes from the exercise. The weight label text comes from convertUnit
            // on the first logged entry, and with no entries it becomes null and shows empty.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<TextView>(R.id.reps_weight_unit).text = item?.convertUnit()

            itemView.findViewById<View>(R.id.included_type_reps).findViewById<TextView>(R.id.reps_weight_textview).text = item?.logged_data?.firstOrNull()?.convertUnit()


            // The reps field is hidden when there is no first entry or its reps are null or empty.
            if (item?.logged_data?.firstOrNull()?.reps.isNullOrEmpty()) {
                itemView.findViewById<View>(R.id.included_type_reps).findViewById<LinearLayout>(R.id.reps_reps_view).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.included_type_reps).findViewById<LinearLayout>(R.id.reps_reps_view).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_reps_edit_text).setText(item?.logged_data?.firstOrNull()?.reps)
            }

            // log_time is turned into text and passed to getDate as a count of seconds. A missing
            // entry or a null log_time becomes the empty string, which getDate renders as
            // 00:00:00.
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_time_edit_text).setText(getDate((item?.logged_data?.firstOrNull()?.log_time ?: "").toString()))

            // The weight goes through toShortStringTwoPlaces. With no entry or no weight the field
            // is left blank.
            val weight = item?.logged_data
                    ?.firstOrNull()
                    ?.weight
            val display = weight?.toShortStringTwoPlaces() ?: ""
            itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text).setText(display)


            // Same bodyweight rule as the sets table, but read from the first logged entry instead
            // of the exercise. The else branch also makes the checkbox visible again, since a
            // recycled row may have hidden it.
            if (item?.logged_data?.firstOrNull()?.bodyweight == 0) {
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).visibility = View.GONE
            } else {

                /* Apply theme */
                val accentColor = KIOThemeManager.shared.accentColor()
                accentColor?.let { color ->
                    val bodyweightCheckboxColor = ColorStateList.valueOf(color)
                    itemView.findViewById<View>(R.id.included_type_reps).findViewById<AppCompatCheckBox>(R.id.reps_bodyweight_checkbox).buttonTintList = bodyweightCheckboxColor
                }

                itemView.findViewById<ConstraintLayout>(R.id.notes_bw_container)?.visibility = View.VISIBLE
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox)?.visibility = View.VISIBLE
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).isChecked = item?.logged_data?.firstOrNull()?.bodyweight == 1
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).isClickable = false
                itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).isFocusable = false
            }

            // Each pair is a read-only field and its surrounding frame. setEnable makes the field
            // a tap target for onItemClick and restyles the frame.
            val repsEditText = itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_reps_edit_text)
            val repsEditTextView = itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_reps_edit_text_view)
            setEnable(repsEditText, repsEditTextView, onItemClick, onItemClickPosition)

            val weightEditText = itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_weight_edit_text)
            val weightEditTextView = itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_weight_edit_text_view)
            setEnable(weightEditText, weightEditTextView, onItemClick, onItemClickPosition)

            val timeEditText = itemView.findViewById<View>(R.id.included_type_reps).findViewById<EditText>(R.id.reps_time_edit_text)
            val timeEditTextView = itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_time_edit_text_view)
            setEnable(timeEditText, timeEditTextView, onItemClick, onItemClickPosition)

            // Reps completion reads is_logged from the exercise, whereas the kcal, distance and
            // time layouts read it from the first logged entry.
            val accentColor = item?.is_logged == 1
            val repsCompleteButton = itemView.findViewById<View>(R.id.included_type_reps).findViewById<ConstraintLayout>(R.id.reps_complete_button)
            updateCheckmarkButton(
                    repsCompleteButton.findViewById(R.id.reps_background_view),
                    repsCompleteButton.findViewById(R.id.reps_complete_checkmark),
                    accentColor
            )
        }


        /**
         * Shows the Distance layout from the first logged entry. The distance field appears only
         * when that entry has a non-empty distance, and the time comes from log_time through
         * getDate. Both fields are wired through setEnable, and the checkmark follows the entry's
         * is_logged.
         */
        private fun workoutDistance(item: WorkoutExercise?, onItemClick: ((Float) -> Unit)?, onItemClickPosition: Float) {
            itemView.findViewById<View>(R.id.included_type_distance).visibility = View.VISIBLE

            // Hide the timer container
            itemView.findViewById<ConstraintLayout>(R.id.exercise_timer_container).visibility = View.GONE

            // The safe calls here skip quietly when the distance row is absent; the else branch
            // expects those views to exist.
            if (item?.logged_data?.firstOrNull()?.distance.isNullOrEmpty()) {
                itemView.findViewById<View>(R.id.included_type_distance)?.findViewById<LinearLayout>(R.id.distance_distance_view)?.visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.included_type_distance).findViewById<LinearLayout>(R.id.distance_distance_view).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.included_type_distance).findViewById<EditText>(R.id.distance_distance_edit_text).setText(item?.logged_data?.firstOrNull()?.distance)
            }

            itemView.findViewById<View>(R.id.included_type_distance).findViewById<EditText>(R.id.distance_time_edit_text).setText(getDate((item?.logged_data?.firstOrNull()?.log_time
                    ?: "").toString()))

            val distanceEditText = itemView.findViewById<View>(R.id.included_type_distance).findViewById<EditText>(R.id.distance_distance_edit_text)
            val distanceEditTextView = itemView.findViewById<View>(R.id.included_type_distance).findViewById<ConstraintLayout>(R.id.distance_distance_edit_text_view)
            setEnable(distanceEditText, distanceEditTextView, onItemClick, onItemClickPosition)

            val timeEditText = itemView.findViewById<View>(R.id.included_type_distance).findViewById<EditText>(R.id.distance_time_edit_text)
            val timeEditTextView = itemView.findViewById<View>(R.id.included_type_distance).findViewById<ConstraintLayout>(R.id.distance_time_edit_text_view)
            setEnable(timeEditText, timeEditTextView, onItemClick, onItemClickPosition)

            // A missing first entry, or an is_logged other than 1, draws the outlined, not-logged
            // checkmark.
            val accentColor = item?.logged_data?.firstOrNull()?.is_logged == 1
            updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_distance).findViewById(R.id.distance_background_view),
                    itemView.findViewById<View>(R.id.included_type_distance).findViewById(R.id.distance_complete_checkmark),
                    accentColor
            )
        }

        /**
         * Shows the Kcal layout, mirroring workoutDistance with kcal in place of distance. The
         * kcal field appears only when the first logged entry has a non-empty kcal, the logged
         * time comes through getDate, both fields become tap targets, and the checkmark follows
         * that entry's is_logged.
         */
        private fun workoutKcal(item: WorkoutExercise?, onItemClick: ((Float) -> Unit)?, onItemClickPosition: Float) {

            // Hide the timer container
            itemView.findViewById<ConstraintLayout>(R.id.exercise_timer_container).visibility = View.GONE

            itemView.findViewById<View>(R.id.included_type_kcal).visibility = View.VISIBLE

            if (item?.logged_data?.firstOrNull()?.kcal.isNullOrEmpty()) {
                itemView.findViewById<View>(R.id.included_type_kcal)?.findViewById<LinearLayout>(R.id.kcal_kcal_view)?.visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.included_type_kcal).findViewById<LinearLayout>(R.id.kcal_kcal_view).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.included_type_kcal).findViewById<EditText>(R.id.kcal_kcal_edit_text).setText(item?.logged_data?.firstOrNull()?.kcal)
            }

            itemView.findViewById<View>(R.id.included_type_kcal).findViewById<EditText>(R.id.kcal_time_edit_text).setText(getDate((item?.logged_data?.firstOrNull()?.log_time
                    ?: "").toString()))

            val kcalEditText = itemView.findViewById<View>(R.id.included_type_kcal).findViewById<EditText>(R.id.kcal_kcal_edit_text)
            val kcalEditTextView = itemView.findViewById<View>(R.id.included_type_kcal).findViewById<ConstraintLayout>(R.id.kcal_kcal_edit_text_view)
            setEnable(kcalEditText, kcalEditTextView, onItemClick, onItemClickPosition)

            val timeEditText = itemView.findViewById<View>(R.id.included_type_kcal).findViewById<EditText>(R.id.kcal_time_edit_text)
            val timeEditTextView = itemView.findViewById<View>(R.id.included_type_kcal).findViewById<ConstraintLayout>(R.id.kcal_time_edit_text_view)
            setEnable(timeEditText, timeEditTextView, onItemClick, onItemClickPosition)

            val accentColor = item?.logged_data?.firstOrNull()?.is_logged == 1
            updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_kcal).findViewById(R.id.kcal_background_view),
                    itemView.findViewById<View>(R.id.included_type_kcal).findViewById(R.id.kcal_complete_checkmark),
                    accentColor
            )
        }


        /**
         * Shows the Time layout from the first logged entry. Reps, heart rate and RPE each appear
         * only when that entry has a non-empty value, while the time field is always filled, with
         * 00:00:00 when log_time is missing. All four fields are wired through setEnable, hidden
         * ones included, so they respond to taps once shown.
         */
        private fun workoutTime(item: WorkoutExercise?, onItemClick: ((Float) -> Unit)?, onItemClickPosition: Float) {

            itemView.findViewById<View>(R.id.included_type_time).visibility = View.VISIBLE

            // Hide the timer container
            itemView.findViewById<ConstraintLayout>(R.id.exercise_timer_container).visibility = View.GONE

            if (item?.logged_data?.firstOrNull()?.reps.isNullOrEmpty()) {
                itemView.findViewById<View>(R.id.included_type_time)?.findViewById<LinearLayout>(R.id.time_reps_view)?.visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.included_type_time).findViewById<LinearLayout>(R.id.time_reps_view).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.included_type_time).findViewById<EditText>(R.id.time_reps_edit_text).setText(item?.logged_data?.firstOrNull()?.reps)
            }

            if (item?.logged_data?.firstOrNull()?.heart_rate.isNullOrEmpty()) {
                itemView.findViewById<View>(R.id.included_type_time)?.findViewById<LinearLayout>(R.id.time_heartrate_view)?.visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.included_type_time).findViewById<LinearLayout>(R.id.time_heartrate_view).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.included_type_time).findViewById<EditText>(R.id.time_heartrate_edit_text).setText(item?.logged_data?.firstOrNull()?.heart_rate)
            }

            if (item?.logged_data?.firstOrNull()?.rpe_rating.isNullOrEmpty()) {
                itemView.findViewById<View>(R.id.included_type_time)?.findViewById<LinearLayout>(R.id.time_rpe_view)?.visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.included_type_time).findViewById<LinearLayout>(R.id.time_rpe_view).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.included_type_time)?.findViewById<EditText>(R.id.time_rpe_edit_text)?.setText(item?.logged_data?.firstOrNull()?.rpe_rating)
            }

            itemView.findViewById<View>(R.id.included_type_time).findViewById<EditText>(R.id.time_time_edit_text).setText(getDate((item?.logged_data?.firstOrNull()?.log_time
                    ?: "").toString()))

            val repsEditText = itemView.findViewById<View>(R.id.included_type_time).findViewById<EditText>(R.id.time_reps_edit_text)
            val repsEditTextView = itemView.findViewById<View>(R.id.included_type_time).findViewById<ConstraintLayout>(R.id.time_reps_edit_text_view)
            setEnable(repsEditText, repsEditTextView, onItemClick, onItemClickPosition)

            val heartRateEditText = itemView.findViewById<View>(R.id.included_type_time).findViewById<EditText>(R.id.time_heartrate_edit_text)
            val heartRateEditTextView = itemView.findViewById<View>(R.id.included_type_time).findViewById<ConstraintLayout>(R.id.time_heartrate_edit_text_view)
            setEnable(heartRateEditText, heartRateEditTextView, onItemClick, onItemClickPosition)

            val timeEditText = itemView.findViewById<View>(R.id.included_type_time).findViewById<EditText>(R.id.time_time_edit_text)
            val timeEditTextView = itemView.findViewById<View>(R.id.included_type_time).findViewById<ConstraintLayout>(R.id.time_time_edit_text_view)
            setEnable(timeEditText, timeEditTextView, onItemClick, onItemClickPosition)

            val rpeEditText = itemView.findViewById<View>(R.id.included_type_time).findViewById<EditText>(R.id.time_rpe_edit_text)
            val rpeEditTextView = itemView.findViewById<View>(R.id.included_type_time).findViewById<ConstraintLayout>(R.id.time_rpe_edit_text_view)
            setEnable(rpeEditText, rpeEditTextView, onItemClick, onItemClickPosition)

            val accentColor = item?.logged_data?.firstOrNull()?.is_logged == 1
            updateCheckmarkButton(
                    itemView.findViewById<View>(R.id.included_type_time).findViewById(R.id.time_background_view),
                    itemView.findViewById<View>(R.id.included_type_time).findViewById(R.id.time_complete_checkmark),
                    accentColor
            )
        }

        /**
         * Sets chip: hidden for null or empty text, otherwise shown with the text as given, so a
         * value such as "0" is still displayed. The string chips below follow the same
         * show-or-hide rule, apart from the exceptions noted on each.
         */
        fun setSets(sets: String?) {
            if (sets.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.exercise_sets_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.exercise_sets_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sets_text_view_second_new)?.text = sets
            }
        }

        fun setReps(reps: String?) {
            if (reps.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.reps_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.reps_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.reps_text_view_second_new)?.text = reps
            }
        }

        /**
         * Rest chip: hidden only when rest_period is null. Zero shows "0 sec" directly, and any
         * other value is formatted by getMinsAndSecs.
         */
        fun setRest(restPeriod: Long?) {
            if (restPeriod == null) {
                itemView.findViewById<LinearLayout>(R.id.rest_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.rest_view_new)?.visibility = View.VISIBLE

                if (restPeriod.toInt() == 0) {
                    itemView.findViewById<TextView>(R.id.rest_text_view_second_new)?.text = "0 sec"
                } else {
                    itemView.findViewById<TextView>(R.id.rest_text_view_second_new)?.text = restPeriod.getMinsAndSecs()
                }
            }
        }

        /**
         * RIR is shown verbatim; no numeric check is made, so any non-empty text appears.
         */
        fun setRir(rir: String?) {
            if (rir.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.rir_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.rir_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.rir_text_view_second_new)?.text = rir
            }
        }

        /**
         * RPE follows the same rule as RIR, shown as the raw string.
         */
        fun setRpe(rpe: String?) {
            if (rpe.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.rpe_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.rpe_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.rpe_text_view_second_new)?.text = rpe
            }
        }

        /**
         * Intensity is shown as the raw string whenever it is non-empty.
         */
        fun setIntensity(intensity: String?) {
            if (intensity.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.intensity_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.intensity_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.intensity_text_view_second_new)?.text = intensity
            }
        }

        /**
         * Tempo is displayed exactly as stored, with no parsing or formatting.
         */
        fun setTempo(tempo: String?) {
            if (tempo.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.tempo_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.tempo_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tempo_text_view_second_new)?.text = tempo
            }
        }

        /**
         * The heart rate chip is hidden for null, for empty text and for the exact string "0".
         * Other zero-like strings such as "0.0" are still displayed.
         */
        fun setHeartRate(heartRate: String?) {
            if (heartRate.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new)?.visibility = View.GONE
            } else {

                if (heartRate == "0") {
                    itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new)?.visibility = View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.heart_rate_text_view_second_new)?.text = heartRate
                }
            }
        }

        /**
         * Chooses one thumbnail for the media button. The loop keeps the last non-null entry's
         * file_url as imageUrl, and for Video, Vimeo or Youtube entries also takes mobile_file_url
         * as videoUrl. A later image entry overwrites only imageUrl, so a video followed by an
         * image shows the image as the thumbnail but still plays the video on tap.
         */
        private fun setMedia(mediaList: List<Media?>?) {
            // A null or empty list hides the button and never starts a Glide request.
            if (mediaList.isNullOrEmpty()) {
                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                return
            }

            var imageUrl: String? = null
            var videoUrl: String? = null

            for (media in mediaList) {
                media?.let {
                    if (it.file_type == KIOMediaType.Video.value ||
                            it.file_type == KIOMediaType.Vimeo.value ||
                            it.file_type == KIOMediaType.Youtube.value) {
                        imageUrl = it.file_url
                        videoUrl = it.mobile_file_url
                    } else {
                        imageUrl = it.file_url
                    }
                }
            }

            // A non-empty videoUrl selects the video path even when imageUrl is also set.
            if (!videoUrl.isNullOrEmpty()) {
                // imageUrl stays null only when the chosen entries had no file_url. The thumbnail
                // address is then derived from the stream address, so a path ending in
                // /playlist.m3u8 ends in /thumbnail.jpg instead. An address without that segment
                // is left unchanged.
                if (imageUrl == null) {
                    imageUrl = videoUrl?.replace("/playlist.m3u8", "/thumbnail.jpg")
                }

                // Crops the image to fill the thumbnail box and rounds its corners with a radius
                // of 12 pixels.
                val requestOptions = RequestOptions()
                        .transforms(
                                CenterCrop(),
                                RoundedCorners(12)  // Set the radius for rounded corners
                        )

                // The video thumbnail is requested through ApiHelperNew().getUrlWithHeaders, while
                // the image path below loads the bare URL.
                Glide.with(itemView.context)
                        .load(ApiHelperNew().getUrlWithHeaders(imageUrl))
                        .apply(requestOptions)
                        .listener(object : RequestListener<Drawable?> {
                            // On failure the whole button and its play icon are hidden. Returning
                            // false lets Glide continue its normal failure handling on the target.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                                itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility = View.GONE
                                return false
                            }

                            // Returning true tells Glide the listener has handled the result, so
                            // Glide does not set the drawable itself. That is why the thumbnail is
                            // set here by hand, along with showing the button and the play icon.
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                if (resource != null) {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility = View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.new_video_thumbnail).setImageDrawable(resource)
                                } else {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                                    itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility = View.GONE
                                }
                                return true
                            }
                        })
                        .into(itemView.findViewById<ImageView>(R.id.new_video_thumbnail))

                // Tapping hands videoUrl to AttachmentsHelper.playVideo with the tapped view's
                // context.
                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.setOnClickListener { v ->
                    videoUrl?.let {
                        AttachmentsHelper.playVideo(it, v.context)
                    }
                }
            } else if (!imageUrl.isNullOrEmpty()) {
                // Image-only media: same crop and 12-pixel rounding, but the play icon is not
                // touched and the raw file_url is loaded.
                val requestOptions = RequestOptions()
                        .transforms(
                                CenterCrop(),
                                RoundedCorners(12)  // Set the radius for rounded corners
                        )
                Glide.with(itemView.context)
                        .load(imageUrl)
                        .apply(requestOptions)
                        .listener(object : RequestListener<Drawable?> {
                            // Failure hides the button, and returning false again leaves the rest
                            // of the failure to Glide's default handling.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                                return false
                            }

                            // As on the video path, returning true means the drawable is applied
                            // here rather than by Glide.
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                if (resource != null) {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.new_video_thumbnail)?.setImageDrawable(resource)
                                } else {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                                }
                                return true
                            }
                        })
                        .into(itemView.findViewById<ImageView>(R.id.new_video_thumbnail))

                // Opens a full-screen viewer holding this single image, loaded with Glide, and
                // keeps the status bar visible. imageUrl is non-empty here because this branch is
                // taken only after that check.
                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.setOnClickListener {
                    val listImages = arrayListOf(imageUrl!!)
                    StfalconImageViewer.Builder<String?>(it.context, listImages) { view, image ->
                        Glide.with(view.context)
                                .load(image)
                                .into(view)
                    }
                            .withHiddenStatusBar(false)
                            .show()
                }
            } else {
                // No entry yielded a usable URL, so the button stays hidden.
                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
            }
        }

        /**
         * Notes: null or empty text hides only notes_view and leaves notes_bw_container as it was.
         * Otherwise the text goes into an ExpandableTextView that animates over 500 ms with an
         * overshoot interpolator. notes_btn toggles it between expanded and collapsed and swaps
         * its arrow icon to match the new state.
         */
        private fun setNotes(notes: String?) {
            if (notes.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.notes_view)?.visibility = View.GONE
            } else {

                itemView.findViewById<ConstraintLayout>(R.id.notes_bw_container)?.visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.notes_view)?.visibility = View.VISIBLE
                itemView.findViewById<ExpandableTextView>(R.id.notes_text_view).setAnimationDuration(500L)
                itemView.findViewById<ExpandableTextView>(R.id.notes_text_view).setInterpolator(OvershootInterpolator())

                itemView.findViewById<ImageButton>(R.id.notes_btn).setOnClickListener { v ->
                    if (itemView.findViewById<ExpandableTextView>(R.id.notes_text_view).isExpanded) {
                        itemView.findViewById<ExpandableTextView>(R.id.notes_text_view).collapse()
                        itemView.findViewById<ImageButton>(R.id.notes_btn).setImageDrawable(ResourcesCompat.getDrawable(v.context.resources, R.drawable.ic_arrow_down, v.context.theme))
                    } else {
                        itemView.findViewById<ExpandableTextView>(R.id.notes_text_view).expand()
                        itemView.findViewById<ImageButton>(R.id.notes_btn).setImageDrawable(ResourcesCompat.getDrawable(v.context.resources, R.drawable.ic_arrow_up, v.context.theme))
                    }
                }

                itemView.findViewById<ExpandableTextView>(R.id.notes_text_view).text = notes
                // Ellipsis can be measured only after layout, so the check is posted to run later.
                // If the full text fits, the expand button is hidden because there is nothing more
                // to reveal.
                itemView.findViewById<ExpandableTextView>(R.id.notes_text_view).post {
                    if (!itemView.findViewById<ExpandableTextView>(R.id.notes_text_view).hasEllipsis()) {
                        itemView.findViewById<ImageButton>(R.id.notes_btn).visibility = View.GONE
                    }
                }
            }
        }

        /**
         * The kcal chip shows the stored string as given.
         */
        fun setKcal(kcal: String?) {
            if (kcal.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.kcal_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.kcal_text_view_second_new).text = kcal
                itemView.findViewById<LinearLayout>(R.id.kcal_view_new)?.visibility = View.VISIBLE
            }
        }

        /**
         * Example: distance "5" with unit "km" gives "5 km", and a null unit gives "5 " with a
         * trailing space. Only the distance decides visibility, so a unit without a distance shows
         * nothing.
         */
        fun setDistance(distance: String?, distanceUnit: String?) {
            if (distance.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.distance_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.distance_text_view_second_new).text = "$distance ${distanceUnit ?: ""}"
                itemView.findViewById<LinearLayout>(R.id.distance_view_new)?.visibility = View.VISIBLE
            }
        }

        /**
         * Only a positive time shows the chip, formatted by getMinsAndSecs. Zero, which bind
         * substitutes for a null time_period, and negative values hide it.
         */
        fun setTime(time: Int) {
            if (time > 0) {
                itemView.findViewById<TextView>(R.id.time_text_view_second_new).text = time.getMinsAndSecs()
                itemView.findViewById<LinearLayout>(R.id.time_view_new)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.time_view_new)?.visibility = View.GONE
            }
        }

        /**
         * Does nothing when the view is absent, so a layout without the container is skipped.
         */
        private fun setBackgraundForItem(itemToBackground: View?) {
            itemToBackground?.setBackgroundResource(R.drawable.new_edit_text_background)
        }

        /**
         * Turns an EditText into a read-only tap target. Without focus the keyboard never opens,
         * and a tap calls onItemClick with onItemClickPosition: the reversed index in details
         * mode, 0f otherwise. The frame is recoloured to newBackgroundSecondaryColor, with a
         * stroke colour of 0, which is fully transparent.
         */
        private fun setEnable(editText: EditText, editTextView: ConstraintLayout, onItemClick: ((Float) -> Unit)?,
                              onItemClickPosition: Float) {
            editText.isFocusable = false
            editText.isClickable = true
            editText.setOnClickListener {
                // Item click callback
                println("CLIACK_HESR_IS_WORK $onItemClickPosition")
                onItemClick?.invoke(onItemClickPosition)
            }
            // Any exception from the recolouring is swallowed, so the click wiring above stays in
            // place and the bind continues.
            try {
                changeDrawableBackgroundColor(editTextView, editTextView, itemView.resources.getColor(R.color.newBackgroundSecondaryColor, itemView.context.theme))
                changeDrawableStrokeColor(editTextView, editTextView, 0)
            } catch (e: Exception) {
            }
        }

        /**
         * Formats a count of seconds as HH:MM:SS. For "3725" the total is 3725000 ms, giving 1
         * hour, 62 minus 60 = 2 minutes and 3725 minus 3720 = 5 seconds, so "01:02:05". Hours are
         * not wrapped, so "90000" gives "25:00:00". The empty string gives "00:00:00", and a
         * non-numeric string makes toLong throw NumberFormatException.
         */
        private fun getDate(totalTime: String): String {
            println("GET_TIME $totalTime")
            if (totalTime.isNotEmpty()) {
                val totalMilliseconds = totalTime.toLong() * 1000
                val hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(totalMilliseconds),
                        TimeUnit.MILLISECONDS.toMinutes(totalMilliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalMilliseconds)),
                        TimeUnit.MILLISECONDS.toSeconds(totalMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalMilliseconds)))
                println("TIME_CONVERT_TOMILL $hms")
                return (hms)
            } else {
                return ("00:00:00")
            }
        }

        /**
         * Draws the completion checkmark. When the flag is true the circle uses
         * new_circular_background_no_stroke recoloured to tagBackgroundColor, with a white check.
         * Otherwise it uses new_circular_background with the check tinted iconTintColor. Both the
         * background resource and the tint are set on every call, so a recycled row always
         * reflects the current flag.
         */
        fun updateCheckmarkButton(backgroundView: View, checkmark: ImageView, accentColor: Boolean) {
            if (accentColor) {
                backgroundView.setBackgroundResource(R.drawable.new_circular_background_no_stroke)
                changeDrawableBackgroundColor(backgroundView, backgroundView, itemView.resources.getColor(R.color.tagBackgroundColor, itemView.context.theme))
                checkmark.imageTintList = ColorStateList.valueOf(itemView.resources.getColor(R.color.white, itemView.context.theme))
            } else {
                backgroundView.setBackgroundResource(R.drawable.new_circular_background)
                checkmark.imageTintList = ColorStateList.valueOf(itemView.resources.getColor(R.color.iconTintColor, itemView.context.theme))
            }
        }
    }

    /**
     * Every row inflates the same layout and viewType is ignored, so the show and hide calls made
     * during bind are what shape each row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseDataViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.new_item_exercise_loggable_redesigned, parent, false)
        return ExerciseDataViewHolder(view)
    }

    /**
     * The row count is the current list size, read each time RecyclerView asks.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * list[position] is never null here, although bind accepts a nullable item. The full list goes
     * along so bind can reverse the position in details mode.
     */
    override fun onBindViewHolder(holder: LogedExerciseDataAdapterNew.ExerciseDataViewHolder, position: Int) {
        holder.bind(list, list[position], itemTag, isSuperSet, isCircuitSet, exerciseMainType, isLoggable, isFromExerciseDetails, onItemClick)
    }
}
