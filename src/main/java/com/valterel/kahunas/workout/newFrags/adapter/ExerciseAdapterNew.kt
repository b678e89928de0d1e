/*
 * Shows workout sections as a two-level list. The outer adapter yields one row per Workout group,
 * or a single row for warm-up and cool-down. Each row's view holder builds a nested vertical
 * RecyclerView backed by ExerciseDataAdapterNew for that row's exercises. updateWorkoutList
 * replaces the data as a whole and redraws every row. Binding first hides all superset and circuit
 * views, then shows the parts that match the group's type string, tinting them with the theme
 * accent color when one is set. Loggable circuits also get a horizontal checkmark strip from
 * CircuitAdapter, and the three callback properties are passed unchanged into each nested adapter.
 */
package com.valterel.kahunas.workout.newFrags.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DividerItemDecorator
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.newModels.ExerciseList
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.Workout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutPresenterNew

/**
 * All constructor values are mutable and are read again on every bind. isWorkoutLog reaches the
 * view holder as isLoggable, and mainExercises is handed to every nested adapter.
 */
class ExerciseAdapterNew(
    var mainExercises: ExerciseList? = null,
    var workoutListExercises: ArrayList<Workout>? = null,
    var warmupListExercises: ArrayList<WorkoutExercise>? = null,
    var exerciseType: Int? = null,
    var isWorkoutLog: Boolean? = false,
    var defaultWeightUnit: Int? = null,
    var isLoggedWorkout: Boolean = false
) : RecyclerView.Adapter<ExerciseAdapterNew.ExerciseViewHolder>() {

    companion object {
        const val TAG = "adapterTag"
    }

    /**
     * onBindViewHolder reads this and the other two callbacks at bind time, so assigning them
     * later only reaches rows bound after the assignment.
     */
    var exerciseDeteleRequest: ((workoutIndex: Int?, exerciseIndex: Int?, setIndex: Int?) -> Unit)? =
        null
    var repsLongTextCallback: ((text: String?, setIndex: String?) -> Unit)? = null
    var achievementRequest: ((achievementInfo: AchievementDialog.AchievementInfo) -> Unit)? = null

    fun updateWorkoutList(
        exerciseList: ExerciseList,
        superSetList: ArrayList<Workout>?,
        list: ArrayList<WorkoutExercise>?,
        exerciseType: Int?,
        isLoggedWorkout: Boolean = false
    ) {
        // These clear the previous list objects in place before the references are replaced, so
        // any other holder of those same objects also sees them emptied.
        workoutListExercises?.clear()
        warmupListExercises?.clear()

        mainExercises = exerciseList
        workoutListExercises = superSetList
        warmupListExercises = list
        this.exerciseType = exerciseType
        this.isLoggedWorkout = isLoggedWorkout
        // A full refresh is used because the row count can switch between the single warm-up or
        // cool-down row and one row per group.
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored, so every group shares this one layout, and bind has to reset visibility
     * that an earlier binding may have set.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_exercise_container_new, parent, false)
        return ExerciseViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Warm-up and cool-down always show a single row whatever the list size. That row binds
        // workoutListExercises[0] (or null when the list is null or empty) and takes its
        // exercises from warmupListExercises instead.
        if (exerciseType == KIOExerciseType.WARMUP.value || exerciseType == KIOExerciseType.COOLDOWN.value) {
            return 1
        } else
            return workoutListExercises?.size ?: 0
    }

    /**
     * getOrNull gives the single warm-up or cool-down row a null item when workoutListExercises is
     * empty, and bind then treats it as a plain group.
     */
    override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int) {
        holder.bind(
            mainExercises,
            workoutListExercises?.getOrNull(position),
            warmupListExercises,
            exerciseType,
            isWorkoutLog,
            exerciseDeteleRequest,
            achievementRequest,
            repsLongTextCallback,
            defaultWeightUnit,
            isLoggedWorkout
        )
    }

    class ExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * View holders are recycled, so a row last bound as a circuit or superset would keep those
         * views visible unless they are hidden before each bind.
         */
        fun hideSuperSetAndCircuit() {
            itemView.findViewById<ConstraintLayout>(R.id.circuit_set_top_container).visibility =
                View.GONE
            itemView.findViewById<LinearLayout>(R.id.circuit_set_properties_container).visibility =
                View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.superset_title).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.circuit_set_title).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.circuit_set_bottom_container).visibility =
                View.GONE
            itemView.findViewById<LinearLayout>(R.id.circuit_set_notes_container).visibility =
                View.GONE
        }

        /**
         * extractedExerciseList is used only when exerciseMainType is not WORKOUT. In that case it
         * supplies the exercises in place of item.list.
         */
        fun bind(
            mainExercises: ExerciseList?,
            item: Workout?,
            extractedExerciseList: ArrayList<WorkoutExercise>?,
            exerciseMainType: Int?,
            isLoggable: Boolean?,
            exerciseDeteleRequest: ((workoutIndex: Int?, exerciseIndex: Int?, setIndex: Int?) -> Unit)?,
            achievementRequest: ((achievementInfo: AchievementDialog.AchievementInfo) -> Unit)?,
            repsLongTextCallback: ((text: String?, setIndex: String?) -> Unit)?,
            defaultWeightUnit: Int?,
            isLoggedWorkout: Boolean = false
        ) {
            // A new list is built on every bind, so the nested adapter never shares the caller's
            // list object.
            val extractedExList = arrayListOf<WorkoutExercise>()
            var isCircuit = false
            var isSuperSet = false

            // Only main workout sections get a letter label
            val sectionLetter =
                if (exerciseMainType == KIOExerciseType.WORKOUT.value)
                    // The label comes from the holder's adapter position, so it follows row order
                    // rather than any field of the Workout.
                    Extensions.convertNumberToChar(position)
                else
                    null


            hideSuperSetAndCircuit()

            // The group type is matched against literal strings. A null item or any other value
            // falls through to the plain-group branch.
            if (item?.type == "superset") {
                isSuperSet = true

                itemView.findViewById<View>(R.id.superset_circuit_spacer).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.superset_title).visibility =
                    View.VISIBLE

                // accentColor() may be null. In that case the title tint and container stroke keep
                // whatever they had from the layout or an earlier binding.
                KIOThemeManager.shared.accentColor()?.let { accentColor ->
                    itemView.findViewById<TextView>(R.id.superset_title_textview).backgroundTintList =
                        ColorStateList.valueOf(accentColor)
                    Extensions.changeDrawableStrokeColor(
                        itemView.findViewById<LinearLayout>(R.id.container),
                        itemView.findViewById<LinearLayout>(R.id.container),
                        accentColor
                    )
                }

            } else if (item?.type == "circuit") {
                isCircuit = true
                itemView.findViewById<View>(R.id.superset_circuit_spacer).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.circuit_set_top_container).visibility =
                    View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.circuit_set_title).visibility =
                    View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.circuit_set_properties_container).visibility =
                    View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.circuit_set_notes_container).visibility =
                    View.VISIBLE

                KIOThemeManager.shared.accentColor()?.let { accentColor ->
                    val accentColor20 = ColorUtils.setAlphaComponent(accentColor, 20)
                    itemView.findViewById<LinearLayout>(R.id.circuit_set_rest_container).backgroundTintList =
                        ColorStateList.valueOf(accentColor20)
                    itemView.findViewById<LinearLayout>(R.id.circuit_set_rounds_container).backgroundTintList =
                        ColorStateList.valueOf(accentColor20)
                    itemView.findViewById<TextView>(R.id.circuit_set_title_textview).backgroundTintList =
                        ColorStateList.valueOf(accentColor)
                    Extensions.changeDrawableStrokeColor(
                        itemView.findViewById<LinearLayout>(R.id.container),
                        itemView.findViewById<LinearLayout>(R.id.container),
                        accentColor
                    )
                }

                // The circuit title and notes come from the first exercise in the group only, and
                // firstOrNull leaves them null when the list is empty.
                itemView.findViewById<TextView>(R.id.circuit_set_name).text =
                    item.list?.firstOrNull()?.circuit_detail?.title
                itemView.findViewById<TextView>(R.id.circuit_set_notes_textview).text =
                    item.list?.firstOrNull()?.circuit_detail?.notes

                val firstItem = item.list?.get(0)

                // Rounds and rest also come from the first exercise, and each shows "-" when
                // absent. For example, a null rest_period displays "-".
                firstItem?.let { exercise ->

                    itemView.findViewById<TextView>(R.id.circuit_set_rounds_value).text =
                        exercise.circuit_detail?.rounds ?: "-"
                    itemView.findViewById<TextView>(R.id.circuit_set_rest_value).text =
                        exercise.circuit_detail?.rest_period?.toString() ?: "-"

                }

                // The checkmark strip and bottom container appear only when the screen is in
                // logging mode.
                if (isLoggable == true) {
                    itemView.findViewById<LinearLayout>(R.id.circuit_set_bottom_container).visibility =
                        View.VISIBLE

                    itemView.findViewById<ImageButton>(R.id.circuit_menu_btn)
                        ?.setOnClickListener {
                        }

                    itemView.findViewById<RecyclerView>(R.id.circuit_checkmark_recyclerview)
                        ?.let { circuitCheckmarkRecyclerView ->
                            val firstExercise = item.list?.firstOrNull()
                            // This is called before the adapter is built, so whatever state it
                            // prepares on the first exercise is in place when CircuitAdapter reads
                            // it.
                            firstExercise?.populateIsCheckedListFromEdit()

                            val circuitCheckmarkAdapter = CircuitAdapter(
                                mainExercises, firstExercise
                            )

                            // stackFromEnd anchors the horizontal items to the end of the strip
                            // rather than the start.
                            val circuitCheckmarkLayoutManager =
                                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                                    .apply { stackFromEnd = true }

                            circuitCheckmarkRecyclerView.layoutManager =
                                circuitCheckmarkLayoutManager
                            circuitCheckmarkRecyclerView.adapter = circuitCheckmarkAdapter

                            val circuitCheckmarkLayoutStartPosition = 0
                            // This resets the strip to the first item, because a recycled
                            // RecyclerView could otherwise keep the scroll offset from an earlier
                            // binding.
                            circuitCheckmarkRecyclerView.scrollToPosition(
                                circuitCheckmarkLayoutStartPosition
                            )
                        }
                }

            } else {
                hideSuperSetAndCircuit()

                // Plain groups get their own spacer instead of the one used by supersets and
                // circuits.
                itemView.findViewById<View>(R.id.others_spacer).visibility = View.VISIBLE
            }

            // Main workout rows show only their own group's exercises. The single warm-up or
            // cool-down row shows the whole shared list.
            if (exerciseMainType == KIOExerciseType.WORKOUT.value) {
                item?.list?.let { extractedExList.addAll(it) }
            } else {
                extractedExerciseList?.let { extractedExList.addAll(it) }
            }

            itemView.findViewById<RecyclerView>(R.id.exercise_recyclerview)?.let { recycler ->
                recycler.layoutManager =
                    LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                // A fresh nested adapter is created on each bind. When unitChangeRequest is
                // invoked, it stores this row's adapter in the static
                // LogWorkoutPresenterNew.adapter, so the row that fired it most recently wins.
                recycler.adapter = ExerciseDataAdapterNew(
                    mainExercises,
                    item,
                    extractedExList,
                    sectionLetter,
                    isSuperSet,
                    isCircuit,
                    isLoggable,
                    exerciseMainType,
                    position,
                    isLoggedWorkout,
                    unitChangeRequest = { LogWorkoutPresenterNew.adapter = recycler.adapter as ExerciseDataAdapterNew },
                    exerciseDeteleRequest,
                    achievementRequest,
                    repsLongTextCallback,
                    defaultWeightUnit
                )

                recycler.addItemDecoration(
                    DividerItemDecorator(
                        itemView.context,
                        false
                    )
                )
            }
        }
    }
}
