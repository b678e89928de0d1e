package com.valterel.kahunas.workout.newFrags.adapter

import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetSetsAndReps
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog
import com.google.android.material.button.MaterialButton

class ExerciseDataAdapterNew :
    RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {


    private lateinit var unitChangeRequest:()->Unit

    private lateinit var achievementRequest:(AchievementDialog.AchievementInfo)->Unit
    class ExerciseDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Builds the sets-and-reps section of an exercise row: colours, labels, bodyweight
        // checkbox, nested sets list, swipe-to-delete and the add-set button.
        private fun workoutSetsAndReps(item: WorkoutExercise?,unitChangeRequest:()->Unit,achievementRequest:(AchievementDialog.AchievementInfo)->Unit, defaultWeightUnit: Int? = null, isLoggedWorkout: Boolean = false){



            KIOThemeManager.shared.run {

                accentColor()?.let { color ->
                    val bgColor = ColorUtils.setAlphaComponent(color, 20)

                    itemView.findViewById<View>(R.id.included_type_sets_reps)
                        ?.findViewById<MaterialButton>(R.id.sets_reps_add_set_btn)
                        ?.setTextColor(color)



                    itemView.findViewById<View>(R.id.included_type_sets_reps)
                        ?.findViewById<MaterialButton>(R.id.sets_reps_add_set_btn)
                        ?.setBackgroundColor(bgColor)
                }


            }

            val mainConstraint =  itemView.findViewById<View>(R.id.included_type_sets_reps)


            mainConstraint.visibility = View.VISIBLE


            item?.needRest = true

            // An explicit default unit replaces the item's own unit: 0 gives kg and 1 gives lbs.
            // Any other value leaves the item's unit unchanged.
            defaultWeightUnit?.let {
                when(it){
                    0 -> item?.weightUnit = "kg"
                    1 -> item?.weightUnit = "lbs"
                }
            }

            mainConstraint.findViewById<TextView>(R.id.sets_reps_weight_unit).text =
                DataManager.shared.weightUnit

            // An item without a unit takes the global one, so the label below is never left blank
            // while the global unit is set.
            if(item?.weightUnit.isNullOrEmpty()){
                item?.weightUnit =  DataManager.shared.weightUnit
            }
            // This replaces the global-unit text set a few lines above with the item's own unit.
            mainConstraint.findViewById<TextView>(R.id.sets_reps_weight_unit).text =  item?.weightUnit

            // Only the first logged entry decides the initial bodyweight state; the listener below
            // writes the flag to every entry.
            val exerciseSetSets = SetMapper.getExcerciseSetSetsAndReps(item?.logged_item_workout?.logged_data?.firstOrNull())

            exerciseSetSets?.let {
                if(exerciseSetSets.bodyweight == 1){
                    itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).isChecked = true
                }
            }



            // When both RIR and RPE are present, RIR wins and the RPE title is hidden.
            if(item?.rir.isNullOrEmpty() && item?.rpe_rating.isNullOrEmpty()){

                mainConstraint.findViewById<TextView>(R.id.sets_reps_rir_title).visibility = View.GONE
                mainConstraint.findViewById<TextView>(R.id.sets_reps_rpe_title).visibility = View.GONE

            }else if(!item?.rir.isNullOrEmpty()){
                    mainConstraint.findViewById<TextView>(R.id.sets_reps_rir_title).visibility = View.VISIBLE
                mainConstraint.findViewById<TextView>(R.id.sets_reps_rpe_title).visibility = View.GONE

            }else if(!item?.rpe_rating.isNullOrEmpty()){
                mainConstraint.findViewById<TextView>(R.id.sets_reps_rpe_title).visibility = View.VISIBLE
                mainConstraint.findViewById<TextView>(R.id.sets_reps_rir_title).visibility = View.GONE

            }
            itemView.findViewById<ConstraintLayout>(R.id.notes_bw_container)?.visibility = View.VISIBLE
            itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox)?.visibility = View.VISIBLE
            // This listener is attached after the checked state is set above, so that initial
            // state is not written back through this listener.
            itemView.findViewById<AppCompatCheckBox>(R.id.bodyweight_checkbox).setOnCheckedChangeListener{ buttonView, isChecked ->

                    val loggedData = item?.logged_item_workout?.logged_data

                    if(isChecked){
                        // Entries that are not ExerciseSetSetsAndReps are skipped, so only
                        // sets-and-reps data carries the bodyweight flag.
                        loggedData?.forEach { data ->
                            val setSets = data as? ExerciseSetSetsAndReps
                            setSets?.bodyweight = 1
                        }
                    }else{
                        loggedData?.forEach { data ->
                            val setSets = data as? ExerciseSetSetsAndReps
                            setSets?.bodyweight = 0
                        }
                    }

            }


            val recyclerView = itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<RecyclerView>(R.id.sets_reps_recyclerview)

            recyclerView?.apply {

                val addToMenuIcon = AppCompatResources.getDrawable(context,
                    R.drawable.new_ic_trash
                )

                val backGroundColor = context.getColor(R.color.colorNoHabit)

                val swipeToDeleteCallback = SwipeToDeleteCallback(item,this@ExerciseDataViewHolder,itemView.context,addToMenuIcon,backGroundColor)

                // The nested set adapter is only created when an item exists. The swipe helper
                // below is attached either way.
                item?.let {
                    adapter = LogSetAdapterNew(workout = item, achievementRequest ={
                        checkForAchievments(item,achievementRequest = achievementRequest)
                    }, defaultWeightUnit = defaultWeightUnit, isLoggedWorkout = isLoggedWorkout,unitChangeRequest = UnitChangeCallback(item,this@ExerciseDataViewHolder,unitChangeRequest))
                }

                val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
                itemTouchHelper.attachToRecyclerView(this)
            }

            itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<MaterialButton>(R.id.sets_reps_add_set_btn).setOnClickListener {

                item?.addSetsAndRepsSet()

                // The new set is assumed to be appended last, so its position is size minus one;
                // with three sets after adding, row 2 is inserted. A null item or list falls back
                // to position 0.
                itemView.findViewById<View>(R.id.included_type_sets_reps).findViewById<RecyclerView>(R.id.sets_reps_recyclerview).adapter?.notifyItemInserted((item?.workoutLoggedSets?.size ?: 1) - 1)
            }






        }

    }





}
