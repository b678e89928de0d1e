package com.valterel.kahunas.workout.newFrags.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.convertSeconds
import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import com.valterel.kahunas.supportingFiles.Extensions.formatSeconds
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.logWorkoutNew.SetMapper
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetReps
import com.valterel.kahunas.supportingFiles.newModels.KIOAchievementTypes
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog

class ExerciseDataAdapterNew(
    private val isSupersetEnabled: Boolean,
    private val isStaticWorkout: Boolean,
    private val workoutType: WorkoutCardioViewModel.WorkoutType,
    private val supportPreWOArr: Array<PreWOModel>?,
    private val exerciseData: WorkoutExercises?,
    private val isFromExerciseRequest: Boolean,
    private val requestExercise: ((WOExercise?) -> Unit?)?
) :
    RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {

    private var achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)? = null

    interface makeExerciseAlt {
        fun onMakeExerciseAlt(allExercisesPosition: Int, exercise: WorkoutExercise)
    }

    class ExerciseDataViewHolder(private val binding: ItemWorkoutExerciseNewBinding, private val achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit)?) : RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("SetTextI18n")
        fun bindExerciseData(
            exercise: WorkoutExercise,
            position: Int,
            isPreviousData: Boolean,
            callbackLog: onOtherExerciseFrag?,
            callback: onExerciseFrag?,
            showCheckIcon: Boolean,
            isSupersetEnabled: Boolean,
            makeExerciseAlt: makeExerciseAlt?,
            allExercisesPosition: Int,
            isFromExerciseRequest: Boolean?,
            requestExercise: ((WOExercise?) -> Unit?)?
        ) {
            settingsModel = Extensions.getSettings()
        }

        // Compares the logged sets with the previous achievements and passes any new record on to the request callback
        private fun checkForAchievments(item: WorkoutExercise?, achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit?)?) {
            val dialogList = ArrayList<AchievementDialog.AchievementInfo>()
            // Holds the record built most recently in this loop. Only the MAX_WEIGHT branch reads
            // it.
            var lastInfo: AchievementDialog.AchievementInfo? = null
            item?.prev_logged_data?.achievement?.forEach { it ->
                if (it?.type == KIOAchievementTypes.MAX_SET_VOLUME.value) {
                    val loggedData = item.logged_item_workout?.logged_data
                    // Uses the sets count as an index into the logged data and reads the last
                    // planned set. For example, sets "4" reads logged_data[3]. A count of "0" or a
                    // non-numeric count skips this achievement.
                    val excerciseSetSetsAndReps = item.sets?.toIntOrNull()?.let { setCount ->
                        if (setCount != 0) SetMapper.getExcerciseSetSetsAndReps(loggedData?.get(setCount - 1)) else null
                    }

                    excerciseSetSetsAndReps?.let { set ->
                        val prevWeight = it.weight ?: 0.0f
                        val prevReps = it.reps?.toIntOrNull() ?: 0
                        val curWeight = set.weight?.floatOrNull() ?: 0.0f
                        val curReps = set.reps?.toIntOrNull() ?: 0

                        // A set-volume record needs both a heavier weight and more reps. Matching
                        // either one, or improving only one, does not count.
                        if (curWeight > prevWeight && curReps > prevReps) {
                            val info = AchievementDialog.AchievementInfo()
                            lastInfo = info
                            // The difference is in weight only. For example, 100 to 105 gives "5.0
                            // kg" with reps ignored, and the Float is printed without
                            // toShortString.
                            val wVolume = curWeight - prevWeight

                            // A weight_unit other than 0 or 1 leaves weightUnit as AchievementInfo
                            // sets it, and the old and new strings below are built from that same
                            // value.
                            when (set.weight_unit) {
                               0-> {
                                   info.weightUnit = "kg"
                               }
                                1 -> {
                                    info.weightUnit = "lbs"
                                }
                            }

                            info.title = item.exercise_name
                            info.oldData = "${prevWeight.toShortString()}${info.weightUnit}x${prevReps}"
                            info.newData = "${curWeight.toShortString()}${info.weightUnit}x${curReps}"
                            info.achievementType = KIOAchievementTypes.MAX_SET_VOLUME.value
                            info.difference = "$wVolume ${info.weightUnit}"
                            dialogList.add(info)
                        }
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_KCAL.value) {
                    // Kcal, distance and time records compare only the first logged entry,
                    // whatever the number of sets.
                    val excerciseSetKcal =
                        SetMapper.getExcerciseSetKcal(item.logged_item_workout?.logged_data?.firstOrNull())

                    // A missing or non-numeric previous value counts as 0, so any positive new
                    // value becomes a record.
                    val oldData = it.kcal?.toIntOrNull() ?: 0
                    val newData = excerciseSetKcal?.kcal?.toIntOrNull() ?: 0

                    if (newData > oldData) {
                        val info = AchievementDialog.AchievementInfo()
                        lastInfo = info
                        info.title = item.exercise_name
                        info.oldData = oldData.toString()
                        info.newData = newData.toString()
                        info.weightUnit = "Kcal"
                        info.difference = "${newData - oldData} Kcal"
                        info.achievementType = KIOAchievementTypes.MAX_KCAL.value
                        dialogList.add(info)
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_REPS.value) {
                    // For SetsReps exercises, reps come from the last planned set. Other types
                    // read the first logged entry instead.
                    if (item.type != null && item.type == KIOSingleExerciseType.SetsReps.value) {
                        val loggedData = item.logged_item_workout?.logged_data
                        val excerciseSetSetsAndReps = item.sets?.toIntOrNull()?.let { setCount ->
                            if (setCount != 0) SetMapper.getExcerciseSetSetsAndReps(loggedData?.get(setCount - 1)) else null
                        }

                        excerciseSetSetsAndReps?.let { set ->
                            val prevReps = it.reps?.toIntOrNull() ?: 0
                            val curReps = set.reps?.toIntOrNull() ?: 0

                            if (curReps > prevReps) {
                                val info = AchievementDialog.AchievementInfo()
                                lastInfo = info
                                info.title = item.exercise_name
                                info.oldData = prevReps.toString()
                                info.newData = curReps.toString()
                                info.weightUnit = "Reps"
                                info.difference = "${curReps - prevReps} Reps"
                                info.achievementType = KIOAchievementTypes.MAX_REPS.value
                                dialogList.add(info)
                            }
                        }
                    } else {
                        // The first entry is used only when it is already an ExerciseSetReps. Any
                        // other entry type produces no reps record.
                        val excerciseRepsStr =
                            item.logged_item_workout?.logged_data?.firstOrNull() as? ExerciseSetReps
                        if (excerciseRepsStr != null) {
                            val oldData = it.reps?.toIntOrNull() ?: 0
                            val newData = excerciseRepsStr.reps?.toIntOrNull() ?: 0
                            if (newData > oldData) {
                                val info = AchievementDialog.AchievementInfo()
                                lastInfo = info
                                info.title = item.exercise_name
                                info.oldData = oldData.toString()
                                info.newData = newData.toString()
                                info.weightUnit = "Reps"
                                info.difference = "${newData - oldData} Reps"
                                info.achievementType = KIOAchievementTypes.MAX_REPS.value
                                dialogList.add(info)
                            }
                        }
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_DISTANCE.value) {
                    val excerciseDistance =
                        SetMapper.getExcerciseSetDistance(item.logged_item_workout?.logged_data?.firstOrNull())

                    val oldData = it.distance ?: 0
                    // Distance is compared as a whole number. A string such as "12.5" does not
                    // parse with toIntOrNull and counts as 0.
                    val newData = excerciseDistance?.distance?.toIntOrNull() ?: 0

                    if (newData > oldData) {
                        val info = AchievementDialog.AchievementInfo()
                        lastInfo = info
                        info.title = item.exercise_name
                        info.oldData = oldData.toString()
                        info.newData = newData.toString()
                        info.weightUnit = item.distance_unit
                        info.difference = "${newData - oldData} ${item.distance_unit}"
                        info.achievementType = KIOAchievementTypes.MAX_DISTANCE.value
                        dialogList.add(info)
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_TIME.value) {
                    val excerciseTime =
                        SetMapper.getExcerciseSetTime(item.logged_item_workout?.logged_data?.firstOrNull())

                    // A missing previous time counts as 0 seconds.
                    val oldData = it.log_time ?: 0
                    val newData = excerciseTime?.log_time?.toIntOrNull() ?: 0

                    if (newData > oldData) {
                        val info = AchievementDialog.AchievementInfo()
                        lastInfo = info
                        info.title = item.exercise_name
                        info.oldData = oldData.formatSeconds()
                        info.newData = newData.formatSeconds()
                        info.weightUnit = ""
                        // The difference is the gap in seconds passed through convertSeconds,
                        // while the old and new values use formatSeconds.
                        info.difference = "${convertSeconds(newData - oldData)}"
                        info.achievementType = KIOAchievementTypes.MAX_TIME.value
                        dialogList.add(info)
                    }

                } else if (it?.type == KIOAchievementTypes.MAX_WEIGHT.value) {
                    // MAX_WEIGHT records are only checked for SetsReps exercises. Other types
                    // never produce one.
                    if (item.type != null && item.type == KIOSingleExerciseType.SetsReps.value) {
                        val loggedData = item.logged_item_workout?.logged_data
                        val excerciseSetSetsAndReps = item.sets?.toIntOrNull()?.let { setCount ->
                            if (setCount != 0) SetMapper.getExcerciseSetSetsAndReps(loggedData?.get(setCount - 1)) else null
                        }

                        excerciseSetSetsAndReps?.let { set ->
                            val prevWeight = it.weight ?: 0.0f
                            val prevReps = it.reps?.toIntOrNull() ?: 0
                            val curWeight = set.weight?.floatOrNull() ?: 0.0f
                            val curReps = set.reps?.toIntOrNull() ?: 0
                            // Unit of the last achievement found so far, else the user's weight unit
                            val unitName = lastInfo?.weightUnit ?: DataManager.shared.weightUnit
                            // Only weight is compared here. Reps go into the display strings but
                            // never decide the record.
                            if (curWeight > prevWeight) {
                                val wVolume = curWeight - prevWeight

                                val info = AchievementDialog.AchievementInfo()
                                lastInfo = info
                                info.title = item.exercise_name
                                info.oldData = "${prevWeight.toShortString()}${unitName}x${prevReps}"
                                info.newData = "${curWeight.toShortString()}${unitName}x${curReps}"

                                when (set.weight_unit) {
                                    0 -> {
                                        info.weightUnit = "kg"
                                    }
                                    1 -> {
                                        info.weightUnit = "lbs"
                                    }
                                }

                                // The difference uses the unit from the logged set, while the old
                                // and new strings above use unitName, so the two can name
                                // different units.
                                info.difference = "$wVolume ${info.weightUnit}"
                                info.achievementType = KIOAchievementTypes.MAX_WEIGHT.value
                                dialogList.add(info)
                            }
                        }
                    }
                }
            }

            // With exactly one new record it is shown whatever its type. With several, only
            // MAX_SET_VOLUME records are passed on and the rest are dropped, so nothing is shown
            // if none of them is a set-volume record.
            if(dialogList.isNotEmpty() && dialogList.size == 1) {
                // Show the achievement dialog
                dialogList.firstOrNull()?.let {
                    showAchievementDialog(it, achievementRequest)
                }
            } else if(dialogList.isNotEmpty() && dialogList.size > 1) {
                dialogList.forEach {
                    if(it.achievementType == KIOAchievementTypes.MAX_SET_VOLUME.value) {
                        showAchievementDialog(it, achievementRequest)
                    }
                }
            }
        }

        // Function to show the achievement dialog
        private fun showAchievementDialog(achievementInfo: AchievementDialog.AchievementInfo, achievementRequest: ((AchievementDialog.AchievementInfo) -> Unit?)?) {
            // When no callback is given, the record is dropped silently.
            achievementRequest?.invoke(achievementInfo)
        }
    }

}
