/*
 * Holds one exercise of a workout plan: nullable fields mirror the stored exercise row, and the
 * mutable fields hold state while the exercise is logged. The methods turn logged_data or planned
 * defaults into typed set objects in workoutLoggedSets, chosen by exercise_type, and
 * DataManager.shared supplies the app-wide weight unit. They also fill is_checked_list from
 * circuit rounds, map the row to a KIOExercise, change the weight unit on logged items and clear
 * notes. For SetsReps the builders fill workoutLoggedSets only while it is empty; for the other
 * types each call appends one more entry.
 */
package com.valterel.kahunas.supportingFiles.newModels

import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.toShortString

/**
 * Default values are evaluated on each construction: isExerciseTimer asks DataManager for the
 * stored timer status keyed by this uuid, and workoutLoggedSets and is_checked_list start as new
 * empty lists. A data-class copy() shares these same list objects with the original.
 */
data class WorkoutExercise(

    val bodypart: List<Bodypart>? = null,
    val circuit_uuid: Any? = null,
    val created_at: String? = null,
    val distance: String? = null,
    val distance_unit: String? = null,
    val exercise_name: String? = null,
    val exercise_order: Int? = null,
    val exercise_type: Int? = null,
    val exercise_uuid: String? = null,
    val group_order: Int? = null,
    val heart_rate: String? = null,
    val id: Int? = null,
    val intensity: String? = null,
    val is_deleted: Int? = null,
    val is_media_changed: Int? = null,
    val kcal: String? = null,
    val media: List<Media>? = null,
    val name: Any? = null,
    val notes: String? = null,
    val user_notes: String? = null,
    val plan_uuid: String? = null,
    val reps: String? = null,
    val rest_period: Long? = null,
    val time_period: Int? = null,
    val rir: String? = null,
    val rpe_rating: String? = null,
    val sets: String? = null,
    val tags: List<String>? = null,
    val tempo: String? = null,
    val type: Int? = null,
    val updated_at: String? = null,
    val uuid: String? = null,
    val workout_uuid: String? = null,
    val circuit_detail: CircuitDetail? = null,
    val is_logged: Int? = null,
    var weight_unit: Int? = null,
    val bodyweight: Int? = null,
    val workout_name: String? = null,
    var myNotes: String?=null,
    var isMyNotes: Boolean? = false,
    var isExerciseTimer: Boolean? = DataManager.shared.getExerciseTimerStatus(uuid),
    var weightUnit: String? = null,
    var time_str: String? = null,
    var workoutLoggedSets: ArrayList<Any>? = ArrayList(),
    var warmupLoggedSet: LoggedExercise? = null,
    var cooldownLoggedSet: LoggedExercise? = null,
    var logged_item_simple: LoggedExercise? = null,
    var logged_item_workout: LoggedExerciseWorkout? = null,
    val logged_data: ArrayList<LoggedData>? = null,
    var is_logged_workout: Int = 0,
    var is_checked_list: ArrayList<Boolean> = ArrayList(),
    var prev_logged_data: KIOPrevWorkoutLogItem? = null,
    var isNeedRest: Boolean = false,
) {
    // The KIO uuid comes from exercise_uuid, not from this row's uuid.
    fun convertToKIOExercise(): KIOExercise {
        // title comes from name, which is Any?, so a non-string name yields its toString form.
        // rest_period is narrowed from Long with toInt, which truncates values outside the Int
        // range.
        return KIOExercise(
            id = this.id,
            uuid = this.exercise_uuid,
            title = this.name?.toString(),
            sets = this.sets,
            reps = this.reps,
            rir = this.rir,
            rpe_rating = this.rpe_rating,
            intensity = this.intensity,
            rest_period = this.rest_period?.toInt(),
            notes = this.notes,
            type = this.type,
            exercise_type = this.exercise_type,
            tempo = this.tempo,
            kcal = this.kcal,
            heart_rate = this.heart_rate,
            distance = this.distance,
            distance_unit = this.distance_unit,
            time_period = this.time_period,
            created_at = this.created_at,
            updated_at = this.updated_at,
            tags = this.tags,
            media = this.media,
            bodypart = this.bodypart
        )
    }

    // Builds the logging view of this exercise from its saved logged_data, adding one set object
    // per logged entry for SetsReps and a single object for the other types. An exercise_type
    // matching no branch leaves workoutLoggedSets unchanged.
    fun convertFromEditToLogWorkout() {
        when (this.exercise_type) {
            KIOSingleExerciseType.SetsReps.value -> {
                if(workoutLoggedSets?.size == 0) { // Only build the sets from the logged data when none exist yet
                    // logged_data, when present, sets the count so get(i) stays in range.
                    // Otherwise the planned sets count is used, and null, empty or a count that
                    // is no plain number counts as zero.
                    val setsCount = this.logged_data?.size ?: this.sets?.toIntOrNull() ?: 0
                    // Example: with three logged_data entries and sets "4", three sets are built.
                    // With no logged_data and sets "4", four sets are built, each with sets "1",
                    // weight "0" and empty reps, rir and rpe.
                    for (i in 0 until setsCount) {
                        // Maps the app setting to the numeric unit code: "kg" gives 0, "lbs" gives
                        // 1, and anything else gives null.
                        val weightUnit = when {
                            DataManager.shared.getWeightUnit() == "kg" -> 0
                            DataManager.shared.getWeightUnit() == "lbs" -> 1
                            else -> null
                        }
                        val loggedSet = ExerciseSetSetsAndReps(
                            setNumber = "",
                            reps = "",
                            weight = "",
                            rir = "",
                            rpe = "",
                            weight_unit = weightUnit,
                            bodyweight = 0,
                            is_logged = 0,
                            performed_at = ""
                        )

                        // A missing per-entry sets value becomes "1", and the value is stored as a
                        // string.
                        loggedSet.sets = (this.logged_data?.get(i)?.sets ?: "1").toString()
                        loggedSet.reps = this.logged_data?.get(i)?.reps ?: ""
                        loggedSet.rir = this.logged_data?.get(i)?.rir ?: ""
                        loggedSet.rpe = this.logged_data?.get(i)?.rpe ?: ""
                        // Weight is formatted with toShortString, and "0" is used when the entry
                        // or its weight is missing.
                        loggedSet.weight = this.logged_data?.get(i)?.weight?.toShortString() ?: "0"
                        // This replaces the app-derived unit set at construction: when the entry
                        // has no unit, the exercise's own weight_unit is used, even if that is
                        // null.
                        loggedSet.weight_unit = this.logged_data?.get(i)?.weight_unit ?: this.weight_unit
                        loggedSet.bodyweight = this.logged_data?.get(i)?.bodyweight ?: 0
                        loggedSet.is_logged = this.logged_data?.get(i)?.is_logged ?: 0
                        this.workoutLoggedSets?.add(loggedSet)
                    }

                }
            }

            // Only the first logged entry is read, and setNumber receives that entry's reps.
            // Weight is formatted with plain toString here, not toShortString.
            KIOSingleExerciseType.Reps.value -> {
                val weightUnit = when {
                    DataManager.shared.getWeightUnit() == "kg" -> 0
                    DataManager.shared.getWeightUnit() == "lbs" -> 1
                    else -> null
                }
                val loggedSet = ExerciseSetReps(
                    setNumber = this.logged_data?.firstOrNull()?.reps,
                    performed_at = this.logged_data?.firstOrNull()?.log_time?.toString() ?: "",
                    weight = this.logged_data?.firstOrNull()?.weight?.toString()  ?: "0",
                    weight_unit = this.logged_data?.firstOrNull()?.weight_unit ?: weightUnit,
                    bodyweight = this.logged_data?.firstOrNull()?.bodyweight ?: 0
                )
                this.workoutLoggedSets?.add(loggedSet)
            }

            // With no logged_data, kcal and is_logged stay null and performed_at is empty.
            KIOSingleExerciseType.Kcal.value -> {
                val loggedSet = ExerciseSetKcal(
                    kcal = this.logged_data?.firstOrNull()?.kcal,
                    performed_at = this.logged_data?.firstOrNull()?.log_time?.toString() ?: "",
                    is_logged = this.logged_data?.firstOrNull()?.is_logged
                )
                this.workoutLoggedSets?.add(loggedSet)
            }

            // calories is filled from the first entry's reps field.
            KIOSingleExerciseType.Time.value -> {
                val loggedSet = ExerciseSetTime(
                    heart_rate = this.logged_data?.firstOrNull()?.heart_rate,
                    calories = this.logged_data?.firstOrNull()?.reps,
                    performed_at = this.logged_data?.firstOrNull()?.log_time?.toString() ?: "",
                    is_logged = this.logged_data?.firstOrNull()?.is_logged
                )
                this.workoutLoggedSets?.add(loggedSet)
            }

            // The distance unit defaults to "Miles" when the entry gives none.
            KIOSingleExerciseType.Distance.value -> {
                val loggedSet = ExerciseSetDistance(
                    distance = this.logged_data?.firstOrNull()?.distance,
                    distance_unit = this.logged_data?.firstOrNull()?.distance_unit ?: "Miles",
                    performed_at = this.logged_data?.firstOrNull()?.log_time?.toString() ?: "",
                    is_logged = this.logged_data?.firstOrNull()?.is_logged
                )
                this.workoutLoggedSets?.add(loggedSet)
            }
        }
    }

    // Adds one flag per circuit round, and the first is_logged rounds are marked true. Example: 4
    // rounds with is_logged 2 gives [true, true, false, false]. The list is not cleared first, so
    // repeated calls lengthen it. No rounds or no circuit_detail adds nothing.
    fun populateIsCheckedListFromEdit() {
        val rounds = this.circuit_detail?.rounds?.toInt() ?: 0
        val logged = this.is_logged ?: 0

        for (i in 0 until rounds) {
            if(logged > i) {
                this.is_checked_list.add(true)
            } else {
                this.is_checked_list.add(false)
            }
        }
    }

    // The logged sets, as a logged workout's volume sum walks them.
    val exerciseSets: List<LoggedData> get() = logged_data.orEmpty()

    // The branch is chosen by type, not exercise_type. A missing logged item gives 0, so this
    // never returns null.
    val warmupIsLogged: Int? get() {
        return if (type == KIOSingleExerciseType.SetsReps.value) {
            logged_item_workout?.is_logged ?: 0
        } else {
            logged_item_simple?.is_logged ?: 0
        }
    }
    // Same logic as warmupIsLogged. Both read logged_item_workout or logged_item_simple, not
    // warmupLoggedSet or cooldownLoggedSet.
    fun getCooldownIsLogged() : Int? {
        return if (type == KIOSingleExerciseType.SetsReps.value) {
            logged_item_workout?.is_logged ?: 0
        } else {
            logged_item_simple?.is_logged ?: 0
        }
    }
    // Handles only SetsReps. Each new set copies the values of the one before it through
    // addSetsAndRepsSet.
    fun addDefaultSetsSimple() {
        when (this.exercise_type) {
            KIOSingleExerciseType.SetsReps.value -> {
                // Ensure we only add default sets if the list is currently empty.
                // This prevents adding to an existing list of sets.
                if (this.workoutLoggedSets?.size == 0) {
                    val setsCount = this.sets?.toIntOrNull() ?: 0
                    // Example: sets "3" adds three sets. A null or non-numeric sets value gives 0,
                    // so the range 1..0 is empty and nothing is added.
                    for (i in 1..setsCount) {
                        addSetsAndRepsSet()
                    }
                }
            }
        }
    }

    // Like addDefaultSetsSimple for SetsReps. The other types append one blank set per call, with
    // no check that the list is empty.
    fun addDefaultSets() {
        when (this.exercise_type) {
            KIOSingleExerciseType.SetsReps.value -> {
                // Ensure we only add default sets if the list is currently empty.
                // This prevents adding to an existing list of sets.
                if (this.workoutLoggedSets?.size == 0) {
                    val setsCount = this.sets?.toIntOrNull() ?: 0
                    for (i in 1..setsCount) {
                        addSetsAndRepsSet()
                    }
                }
            }
            KIOSingleExerciseType.Reps.value -> {
                val weightUnit = when {
                    DataManager.shared.getWeightUnit() == "kg" -> 0
                    DataManager.shared.getWeightUnit() == "lbs" -> 1
                    else -> null
                }
                val loggedSet = ExerciseSetReps(
                    setNumber = "",
                    performed_at = "",
                    weight = "",
                    weight_unit = weightUnit,
                    bodyweight = 0
                )
                this.workoutLoggedSets?.add(loggedSet)
            }
            KIOSingleExerciseType.Kcal.value -> {
                val loggedSet = ExerciseSetKcal(
                    performed_at = "",
                    kcal = ""
                )
                this.workoutLoggedSets?.add(loggedSet)
            }
            KIOSingleExerciseType.Time.value -> {
                val loggedSet = ExerciseSetTime("", "", "", "")
                this.workoutLoggedSets?.add(loggedSet)
            }
            KIOSingleExerciseType.Distance.value -> {
                // Keeps the exercise's planned distance_unit, which may be null.
                val loggedSet = ExerciseSetDistance(
                    performed_at = "",
                    distance_unit = this.distance_unit,
                    distance = "",
                )
                this.workoutLoggedSets?.add(loggedSet)
            }
        }
    }

    // Changes units on logged_item_workout's logged_data, not on workoutLoggedSets. Other exercise
    // types are left unchanged.
    fun changeExerciseWeightUnit(newWeightUnit: Int) {
        when (this.exercise_type) {
            KIOSingleExerciseType.Reps.value -> {
                val loggedSet = logged_item_workout?.logged_data?.firstOrNull()
                // Only the first entry is changed, and only when it is an ExerciseSetReps.
                if (loggedSet is ExerciseSetReps) {
                    loggedSet.weight_unit = newWeightUnit
                }
            }
            KIOSingleExerciseType.SetsReps.value -> {
                logged_item_workout?.logged_data?.forEach { item ->
                    val loggedSet = item as ExerciseSetSetsAndReps
                    loggedSet.weight_unit = newWeightUnit
                }
            }
        }
    }


    // Appends one SetsReps set. It starts blank with the app-wide unit code and is then seeded
    // from the last entry in workoutLoggedSets, if that entry is an ExerciseSetSetsAndReps.
    fun addSetsAndRepsSet() {

        val weightUnit = when {
            DataManager.shared.getWeightUnit() == "kg" -> 0
            DataManager.shared.getWeightUnit() == "lbs" -> 1
            else -> null
        }
        val loggedSet = this.workoutLoggedSets?.lastOrNull()
        val lastSet = if (loggedSet is ExerciseSetSetsAndReps) loggedSet else null
        val set = ExerciseSetSetsAndReps(
            setNumber = "",
            reps = "",
            weight = "",
            rir = "",
            rpe = "",
            weight_unit = weightUnit,
            bodyweight = 0,
            is_logged = 0,
            performed_at = ""
        )

        // Copying the previous set's values pre-fills a new row with what was just entered, while
        // is_logged is reset to 0 so the copy starts unlogged.
        lastSet?.let {
            set.sets = it.sets ?: ""  // Default empty string if null
            set.reps = it.reps ?: ""
            set.rir = it.rir ?:""
            set.rpe = it.rpe ?: ""
            set.weight = it.weight ?: "0"
            // The exercise's weight_unit is used only when the previous set has no unit.
            set.weight_unit = it.weight_unit ?: this.weight_unit
            set.bodyweight = it.bodyweight ?: 0
            set.is_logged = 0
        }
        this.workoutLoggedSets?.add(set)
    }

    // Turns the numeric unit code into a label. Example: 1 gives "lbs" and 0 gives "kg". Null or
    // any other code falls back to the app setting, or to "kg" when that returns null.
    fun convertUnit() : String {
        when {
            this.weight_unit == null -> {
                return DataManager.shared.getWeightUnit() ?: "kg"
            }
            this.weight_unit == 0 -> {
                return "kg"
            }
            this.weight_unit == 1 -> {
                return "lbs"
            }
            else -> {
                // Unknown unit codes fall back to the app-wide setting
                return DataManager.shared.getWeightUnit() ?: "kg"
            }
        }
    }

    // Notes are cleared to empty strings, not null, in all three places they are kept. isMyNotes
    // is left unchanged.
    fun removeNotes() {
        this.myNotes = ""
        this.logged_item_workout?.notes = ""
        this.logged_item_simple?.notes = ""
    }
}
