/*
 * Shows a logged workout as a vertical list of exercise groups, with a nested RecyclerView of
 * exercises in each row. The adapter sets the row count from exerciseMainType. It hands each
 * holder the group at that position, along with the shared extracted list and the loggable flag.
 * The holder's bind resets the superset and circuit chrome, reveals and tints the parts that match
 * the group type, then builds a LogedExerciseDataAdapterNew over the exercises chosen for that
 * row. Loggable circuit groups also get a horizontal LoggedCircuitAdapter strip of check marks.
 */
package com.valterel.kahunas.workout.workoutLogHistory.logedWorkout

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

import kotlinx.android.synthetic.main.item_exercise_container_new.view.*

class LogedExerciseAdapterNew(
    var mainExercises: ExerciseList?,
    var exerciseList: List<Workout>?,
    var extractedExerciseList: ArrayList<WorkoutExercise>?,
    var exerciseMainType: Int,
    var loggable: Boolean = false
) : RecyclerView.Adapter<LogedExerciseAdapterNew.ExerciseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_exercise_container_new, parent, false)
        return ExerciseViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Warmup and cooldown always render as exactly one row, because their exercises come from
        // extractedExerciseList rather than one Workout per row. Every other type gets one row per
        // Workout, or no rows when exerciseList is null.
        return if (exerciseMainType == KIOExerciseType.WARMUP.value || exerciseMainType == KIOExerciseType.COOLDOWN.value) 1 else exerciseList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int) {
        // All constructor state is read again on each bind, so reassigning a var field only
        // affects rows bound afterwards.
        holder.bind(mainExercises, exerciseList?.get(position), extractedExerciseList, exerciseMainType, loggable)
    }

    class ExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(mainExercises: ExerciseList?, item: Workout?, extractedExerciseList: ArrayList<WorkoutExercise>?, exerciseMainType: Int, isLoggable: Boolean) {
            // The holder's adapter position is used only to build the group heading below.
            val position = getPosition()

            val rv = itemView.findViewById<RecyclerView>(R.id.exercise_recyclerview)

            val list = ArrayList<WorkoutExercise>()

            var isSuperset = false
            var isCircuit = false

            // Only workout rows get a heading, derived from their position; warmup, cooldown and
            // other types pass null to the nested adapter.
            val heading = if (exerciseMainType == KIOExerciseType.WORKOUT.value) Extensions.convertNumberToChar(position) else null

            // The type string chooses the row chrome: "superset" and "circuit" reveal their
            // headers, and any other value, including a null item, hides them. A recycled holder
            // first hides what its previous group showed.
            hideSuperSetAndCircuit()
            when (item?.type) {

                "superset" -> {
                    itemView.findViewById<View>(R.id.superset_circuit_spacer).visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(R.id.superset_title).visibility = View.VISIBLE
                    val color = KIOThemeManager.shared.accentColor()
                    // When the theme gives no accent color, tinting is skipped and the layout
                    // keeps its own colors.
                    if (color != null) {
                        itemView.findViewById<TextView>(R.id.superset_title_textview).backgroundTintList = ColorStateList.valueOf(color)
                        Extensions.changeDrawableStrokeColor(itemView.container, itemView.container, color)
                    }
                    isSuperset = true
                }

                "circuit" -> {
                    itemView.findViewById<View>(R.id.superset_circuit_spacer).visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(R.id.circuit_set_top_container).visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(R.id.circuit_set_title).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.circuit_set_properties_container).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.circuit_set_notes_container).visibility = View.VISIBLE
                    val circuitColor = KIOThemeManager.shared.accentColor()

                    if (circuitColor != null) {
                        // The rest and rounds boxes use the accent color at alpha 20 of 255, about
                        // 8% opacity, while the title badge keeps the full color.
                        val alphaCircuitColor = ColorUtils.setAlphaComponent(circuitColor, 20)
                        itemView.findViewById<LinearLayout>(R.id.circuit_set_rest_container).backgroundTintList = ColorStateList.valueOf(alphaCircuitColor)
                        itemView.findViewById<LinearLayout>(R.id.circuit_set_rounds_container).backgroundTintList = ColorStateList.valueOf(alphaCircuitColor)
                        itemView.findViewById<TextView>(R.id.circuit_set_title_textview).backgroundTintList = ColorStateList.valueOf(circuitColor)
                        Extensions.changeDrawableStrokeColor(itemView.container, itemView.container, circuitColor)
                    }

                    // Title, notes, rounds and rest come only from the first entry of the circuit;
                    // an empty or null list leaves title and notes null.
                    itemView.findViewById<TextView>(R.id.circuit_set_name).text = item.list?.firstOrNull()?.circuit_detail?.title
                    itemView.findViewById<TextView>(R.id.circuit_set_notes_textview).text = item.list?.firstOrNull()?.circuit_detail?.notes

                    // This local list is the first circuit entry and shadows the outer ArrayList,
                    // which is filled only after the when.
                    val list = item.list?.firstOrNull()
                    if (list != null) {
                        var rounds = list.circuit_detail?.rounds ?: "-"
                        itemView.findViewById<TextView>(R.id.circuit_set_rounds_value).text = rounds

                        // The rounds variable is reused to carry the rest period text; a missing
                        // value shows "-".
                        rounds = (list.circuit_detail?.rest_period ?: "-").toString()
                        itemView.findViewById<TextView>(R.id.circuit_set_rest_value).text = rounds
                    }

                    // Only loggable circuits show the bottom container and the check-mark strip.
                    if(isLoggable){
                        itemView.findViewById<LinearLayout>(R.id.circuit_set_bottom_container).visibility = View.VISIBLE
                        itemView.findViewById<ImageButton>(R.id.circuit_menu_btn)?.setOnClickListener {

                        }

                        val checkMarkRV = itemView.findViewById<RecyclerView>(R.id.circuit_checkmark_recyclerview)

                        if(checkMarkRV != null){
                            val loggedCircuit = item.list?.firstOrNull()
                            loggedCircuit?.populateIsCheckedListFromEdit()
                            val layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                            val adapter = LoggedCircuitAdapter(mainExercises, loggedCircuit)
                            // With stackFromEnd, the strip lays out from its end;
                            // scrollToPosition(0) then brings the first check mark into view.
                            layoutManager.stackFromEnd = true
                            checkMarkRV.layoutManager = layoutManager
                            checkMarkRV.adapter = adapter
                            checkMarkRV.scrollToPosition(0)
                        }
                    }

                    isCircuit = true
                }

                else -> {
                    hideSuperSetAndCircuit()
                    itemView.findViewById<View>(R.id.others_spacer).visibility = View.VISIBLE
                }
            }

            if(exerciseMainType == KIOExerciseType.WORKOUT.value){
                // Workout rows show only their own group's exercises. Every other type shows the
                // whole extractedExerciseList, which appears once for warmup and cooldown because
                // they have a single row.
                item?.list?.let { list.addAll(it) }
            }else{
                extractedExerciseList?.let {
                    list.addAll(it)
                }
            }

            if (rv != null) {
                rv.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
                // A fresh nested adapter is built on each bind, so a recycled holder never keeps
                // the previous group's exercises or flags.
                rv.adapter = LogedExerciseDataAdapterNew(list, heading, isSuperset, isCircuit, isLoggable, exerciseMainType, false)
                // The divider is added only once per holder; adding it on every bind would stack
                // duplicate dividers on recycled rows.
                if (rv.itemDecorationCount == 0) rv.addItemDecoration(DividerItemDecorator(itemView.context, false))
            }
        }

        /**
         * Sets every optional header, container and both spacers back to GONE, so after a bind
         * only the spacer that the group type turned on is visible.
         */
        fun hideSuperSetAndCircuit() {
            itemView.findViewById<ConstraintLayout>(R.id.circuit_set_top_container).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.circuit_set_properties_container).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.superset_title).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.circuit_set_title).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.circuit_set_bottom_container).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.circuit_set_notes_container).visibility = View.GONE
            itemView.findViewById<View>(R.id.superset_circuit_spacer).visibility = View.GONE
            itemView.findViewById<View>(R.id.others_spacer).visibility = View.GONE
        }
    }
}
