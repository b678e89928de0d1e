/*
 * Builds and keeps "logged" lists that mirror an exercise plan's warmup, cooldown and workout
 * groups, and serializes them into one JSON object. A setup call (addDetaultSets, or
 * convertFromEditToLogCoolDownWarmUp for warmup and cooldown) walks the plan, creates one logged
 * item per exercise and links it back to its WorkoutExercise. Later swap, add and delete calls
 * edit those lists by position, so positions must still match the order the items were built in.
 * The build methods append and never clear, so calling them again duplicates entries unless
 * clearAllLoggedLists runs first. getLogDict reads all three lists at the end.
 */
package com.valterel.kahunas.supportingFiles.newModels

import com.valterel.kahunas.supportingFiles.logWorkoutNew.LogDataHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

/**
 * The three nullable plan lists are the input, and the three private lists hold the logged state
 * derived from them. Warmup and cooldown are flat lists, mixing LoggedExercise and
 * LoggedExerciseWorkout items, hence ArrayList<Any>. Workout is a list of groups, where each inner
 * list is one superset, one circuit or one single exercise.
 */
data class ExerciseList(
    var cooldown: ArrayList<Workout>? = ArrayList(),
    var warmup: ArrayList<Workout>? = ArrayList(),
    var workout: ArrayList<Workout>? = ArrayList(),
    private val warmupLoggedExercises: ArrayList<Any> = ArrayList(),
    private val cooldownLoggedExercises: ArrayList<Any> = ArrayList(),
    private val workoutLoggedExerciseWorkouts: ArrayList<ArrayList<LoggedExerciseWorkout>> = ArrayList()


) {

    /**
     * Returns the live list, not a copy, so changes made by callers change this object's logged
     * state.
     */
    fun getWarmupLoggedExerciseList(): ArrayList<Any> {
        return warmupLoggedExercises
    }


    /**
     * Returns the live cooldown list, which clearAllLoggedLists and getLogDict both rely on.
     */
    fun getCooldownLoggedExerciseList(): ArrayList<Any> {
        return cooldownLoggedExercises
    }

    /**
     * Returns the live outer list of groups; an index into it is the mainPosition or position used
     * by the swap and delete methods.
     */
    fun getWorkoutLoggedExerciseList(): ArrayList<ArrayList<LoggedExerciseWorkout>> {
        return workoutLoggedExerciseWorkouts
    }


    /**
     * Warmup and cooldown exercises get addDefaultSetsSimple, while workout exercises get
     * addDefaultSets. This runs before the prepare calls, so each logged item is built after its
     * exercise has its default sets.
     */
    fun addDetaultSets() {
        warmup?.forEach { workout ->
            workout?.list?.forEach {

                it?.addDefaultSetsSimple()

            }
        }
        cooldown?.forEach { workout ->
            workout?.list?.forEach {

                it?.addDefaultSetsSimple()
            }
        }
        workout?.forEach { workout ->
            workout?.list?.forEach {

                it?.addDefaultSets()

            }
        }

        // Both prepare calls append to the lists, so on an object that was prepared before this
        // duplicates every item unless the lists were cleared.
        prepareLoggedExerciseListSimple()
        prepareLoggedExerciseList()


    }

    /**
     * Every warmup and cooldown exercise becomes a LoggedExercise, whatever its exercise_type, and
     * carries over its is_logged and logged_data. A null uuid, exercise_uuid, name or notes
     * becomes an empty string.
     */
    fun convertFromEditToLogCoolDownWarmUp() {


        warmup?.forEach { workout ->
            workout?.list?.forEach { workoutExercise ->
                val logged_item_simple = LoggedExercise(
                    workoutExercise?.uuid ?: "",
                    workoutExercise?.exercise_uuid ?: "",
                    workoutExercise?.exercise_name ?: "",
                    workoutExercise?.exercise_type,
                    workoutExercise?.is_logged,
                    workoutExercise?.logged_data,
                    workoutExercise?.myNotes ?: ""
                )

                // The same object is stored here and in logged_item_simple, so an edit through
                // either field shows up in the list entry.
                workoutExercise?.warmupLoggedSet = logged_item_simple

                workoutExercise?.logged_item_simple = logged_item_simple

                // Index in this flat list equals the exercise's place across all warmup groups
                // taken in order, which is the position swapWarmupExercise expects.
                warmupLoggedExercises.add(logged_item_simple)
            }
        }
        cooldown?.forEach { workout ->
            workout?.list?.forEach { workoutExercise ->
                val logged_item_simple = LoggedExercise(
                    workoutExercise?.uuid ?: "",
                    workoutExercise?.exercise_uuid ?: "",
                    workoutExercise?.exercise_name ?: "",
                    workoutExercise?.exercise_type,
                    workoutExercise?.is_logged,
                    workoutExercise?.logged_data,
                    workoutExercise?.myNotes ?: ""
                )

                // cooldownLoggedSet and logged_item_simple point to the same object that is added
                // to the cooldown list below.
                workoutExercise?.cooldownLoggedSet = logged_item_simple

                workoutExercise?.logged_item_simple = logged_item_simple

                cooldownLoggedExercises.add(logged_item_simple)
            }
        }


    }


    /**
     * Adds default sets, then appends a logged item for the exercise as a new one-item group at
     * the end of the workout list.
     */
    fun addDefaultSetForNewWorkoutExercise(workoutExercise: WorkoutExercise?) {


        workoutExercise?.addDefaultSets()
        addLogginSetForNewWorkoutExercise(workoutExercise)

    }

    private fun addLogginSetForNewWorkoutExercise(workoutExercise: WorkoutExercise?) {

        val subListPlaceholder = ArrayList<LoggedExerciseWorkout>()

        // Circuit uuid and rounds are null for a normal item; rest_period stays null when absent
        // here, where the prepare methods use "0".
        val logged_item = LoggedExerciseWorkout(
            workoutExercise?.uuid,
            workoutExercise?.exercise_uuid,
            workoutExercise?.exercise_name,
            workoutExercise?.exercise_type,
            KIOExerciseGroupType.Normal.value,
            null,
            null,
            workoutExercise?.is_logged_workout,
            workoutExercise?.rest_period?.toString(),
            workoutExercise?.workoutLoggedSets,
            workoutExercise?.myNotes ?: ""
        )


        workoutExercise?.logged_item_workout = logged_item

        subListPlaceholder.add(logged_item)
        // Appending gives the new exercise the next outer index, after every group built so far.
        workoutLoggedExerciseWorkouts.add(subListPlaceholder)

    }


    /**
     * Picks the item kind per exercise: a SetsReps exercise gets a LoggedExerciseWorkout tagged
     * with the SuperSet group value, and any other type gets a LoggedExercise. The item is
     * appended to the warmup or cooldown list in walk order.
     */
    fun prepareLoggedExerciseListSimple() {
        warmup?.forEach { workout ->
            workout?.list?.forEach { workoutExercise ->
                if (workoutExercise?.exercise_type == KIOSingleExerciseType.SetsReps.value) {
                    // is_logged prefers the flag on an earlier linked logged_item_workout. For
                    // example, an exercise whose old item has is_logged 1 while its own is_logged
                    // is 0 keeps 1, and the previous value survives a rebuild.
                    val loggedItem = LoggedExerciseWorkout(
                        workoutExercise?.uuid ?: "",
                        workoutExercise?.exercise_uuid ?: "",
                        workoutExercise?.exercise_name ?: "",
                        workoutExercise?.exercise_type,
                        KIOExerciseGroupType.SuperSet.value,
                        null,
                        null,
                        workoutExercise?.logged_item_workout?.is_logged ?: workoutExercise?.is_logged,
                        workoutExercise?.rest_period?.toString() ?: "0",
                        workoutExercise?.workoutLoggedSets,
                        workoutExercise?.myNotes ?: ""
                    )

                    workoutExercise?.logged_item_workout = loggedItem
                    warmupLoggedExercises.add(loggedItem)

                } else {
                    // The logged state comes from warmupIsLogged, with 0 when it is null; sets and
                    // logged data are not passed here.
                    val logged_item_simple = LoggedExercise(
                        workoutExercise?.uuid ?: "",
                        workoutExercise?.exercise_uuid ?: "",
                        workoutExercise?.exercise_name ?: "",
                        workoutExercise?.exercise_type,
                        workoutExercise?.warmupIsLogged ?: 0,
                        notes = workoutExercise?.myNotes ?: ""
                    )

                    workoutExercise?.logged_item_simple = logged_item_simple

                    warmupLoggedExercises.add(logged_item_simple)
                }
            }
        }
        // Mirrors the warmup pass for cooldown, including reading warmupIsLogged for non-SetsReps
        // items.
        cooldown?.forEach { workout ->
            workout?.list?.forEach { workoutExercise ->
                if (workoutExercise?.exercise_type == KIOSingleExerciseType.SetsReps.value) {
                    val loggedItem = LoggedExerciseWorkout(
                        workoutExercise?.uuid ?: "",
                        workoutExercise?.exercise_uuid ?: "",
                        workoutExercise?.exercise_name ?: "",
                        workoutExercise?.exercise_type,
                        KIOExerciseGroupType.SuperSet.value,
                        null,
                        null,
                        workoutExercise?.logged_item_workout?.is_logged ?: workoutExercise?.is_logged,
                        workoutExercise?.rest_period?.toString() ?: "0",
                        workoutExercise?.workoutLoggedSets,
                        workoutExercise?.myNotes ?: ""
                    )

                    workoutExercise?.logged_item_workout = loggedItem
                    cooldownLoggedExercises.add(loggedItem)
                } else {
                    val logged_item_simple = LoggedExercise(
                        workoutExercise?.uuid ?: "",
                        workoutExercise?.exercise_uuid ?: "",
                        workoutExercise?.exercise_name ?: "",
                        workoutExercise?.exercise_type,
                        workoutExercise?.warmupIsLogged ?: 0,
                        notes = workoutExercise?.myNotes ?: ""
                    )

                    workoutExercise?.logged_item_simple = logged_item_simple

                    cooldownLoggedExercises.add(logged_item_simple)


                }


            }
        }


    }


    /**
     * Groups are turned into inner lists by type. A "superset" gives one inner list holding every
     * exercise. A "circuit" gives one inner list holding a single item built from its first
     * exercise. Any other type gives one inner list per exercise. For example, a superset of 3, a
     * normal group of 2 and a circuit of 4 make 4 groups with sizes 3, 1, 1 and 1.
     */
    fun prepareLoggedExerciseList() {
        workout?.forEach { workoutObj ->
            if (workoutObj?.type == "superset") {

                // One shared inner list, so a superset is deleted item by item through
                // deleteLoggedExercise with isSuperSet true.
                val subListPlaceholder = ArrayList<LoggedExerciseWorkout>()

                workoutObj?.list?.forEach { workoutExercise ->

                    val logged_item = LoggedExerciseWorkout(
                        workoutExercise?.uuid ?: "",
                        workoutExercise?.exercise_uuid ?: "",
                        workoutExercise?.exercise_name ?: "",
                        workoutExercise?.exercise_type,
                        KIOExerciseGroupType.SuperSet.value,
                        null,
                        null,
                        workoutExercise?.logged_item_workout?.is_logged ?: workoutExercise?.is_logged,
                        workoutExercise?.rest_period?.toString() ?: "0",
                        workoutExercise?.workoutLoggedSets,
                        workoutExercise?.myNotes ?: ""
                    )


                    workoutExercise?.logged_item_workout = logged_item

                    subListPlaceholder.add(logged_item)
                }

                workoutLoggedExerciseWorkouts.add(subListPlaceholder)
            } else if (workoutObj?.type == "circuit") {

                val subListPlaceholder = ArrayList<LoggedExerciseWorkout>()

                // If the circuit's list is empty or null, this is null and an item with all-null
                // ids is still added.
                val workoutExercise = workoutObj?.list?.firstOrNull()

                // The circuit item takes its rounds and rest from circuit_detail and starts with
                // an empty sets list, not the exercise's workoutLoggedSets.
                val logged_item = LoggedExerciseWorkout(
                    workoutExercise?.uuid,
                    workoutExercise?.exercise_uuid,
                    workoutExercise?.exercise_name,
                    workoutExercise?.exercise_type,
                    KIOExerciseGroupType.Circuit.value,
                    workoutExercise?.circuit_uuid?.toString(),
                    workoutExercise?.circuit_detail?.rounds?.toInt(),
                    workoutExercise?.is_logged_workout,
                    workoutExercise?.circuit_detail?.rest_period?.toString() ?: "0",
                    ArrayList<Any>(),
                    workoutExercise?.myNotes ?: ""
                )

                subListPlaceholder.add(logged_item)

                // Only the first exercise of the circuit is linked to the item; the other
                // exercises keep whatever logged_item_workout they had.
                workoutExercise?.logged_item_workout = logged_item


                workoutLoggedExerciseWorkouts.add(subListPlaceholder)

            } else {


                // Each exercise gets its own one-item group, so a normal group of n exercises adds
                // n outer entries.
                workoutObj?.list?.forEach { workoutExercise ->

                    println("ELSE_TYPE_OF_EXERCISE " + workoutExercise?.is_logged_workout + " || " + workoutExercise?.is_logged)


                    val subListPlaceholder = ArrayList<LoggedExerciseWorkout>()


                    val logged_item = LoggedExerciseWorkout(
                        workoutExercise?.uuid,
                        workoutExercise?.exercise_uuid,
                        workoutExercise?.exercise_name,
                        workoutExercise?.exercise_type,
                        KIOExerciseGroupType.Normal.value,
                        null,
                        null,
                        workoutExercise?.logged_item_workout?.is_logged ?: workoutExercise?.is_logged,
                        workoutExercise?.rest_period?.toString() ?: "0",
                        workoutExercise?.workoutLoggedSets,
                        workoutExercise?.myNotes ?: ""

                    )

                    workoutExercise?.logged_item_workout = logged_item

                    subListPlaceholder.add(logged_item)
                    workoutLoggedExerciseWorkouts.add(subListPlaceholder)

                }

            }

        }


    }


    /**
     * Replaces one item in place at [mainPosition][internalPosition]; the group sizes do not
     * change. An index out of range throws, and the catch just prints it. By then default sets
     * were added and the exercise was already linked to the new item.
     */
    fun swapWorkoutExercise(workoutExercise: WorkoutExercise, mainPosition: Int, internalPosition: Int) {

        try {
            workoutExercise.addDefaultSets()


            val logged_item = LoggedExerciseWorkout(
                workoutExercise?.uuid,
                workoutExercise?.exercise_uuid,
                workoutExercise?.exercise_name,
                workoutExercise?.exercise_type,
                KIOExerciseGroupType.Normal.value,
                null,
                null,
                workoutExercise?.is_logged_workout,
                workoutExercise?.rest_period?.toString(),
                workoutExercise?.workoutLoggedSets,
                workoutExercise?.myNotes
            )


            workoutExercise?.logged_item_workout = logged_item

            // Requires that both indexes point at an existing item; this method never appends.
            workoutLoggedExerciseWorkouts[mainPosition][internalPosition] = logged_item

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * SetsReps exercises get default sets and a LoggedExerciseWorkout, and other types get a
     * LoggedExercise. The result is written over the entry at position in the warmup list.
     */
    fun swapWarmupExercise(workoutExercise: WorkoutExercise, position: Int) {

        if (workoutExercise.exercise_type == KIOSingleExerciseType.SetsReps.value) {
            workoutExercise.addDefaultSets()
            val loggedItem = LoggedExerciseWorkout(
                workoutExercise.uuid,
                workoutExercise.exercise_uuid,
                workoutExercise.exercise_name,
                workoutExercise.exercise_type,
                KIOExerciseGroupType.Normal.value,
                null,
                null,
                workoutExercise.is_logged_workout,
                workoutExercise.rest_period?.toString(),
                workoutExercise.workoutLoggedSets,
                workoutExercise.myNotes
            )

            workoutExercise.logged_item_workout = loggedItem

            // This branch has no try, so a position outside the list throws to the caller.
            warmupLoggedExercises[position] = loggedItem


        } else {

            try {

                val logged_item_simple = LoggedExercise(
                    workoutExercise.uuid ?: "",
                    workoutExercise.exercise_uuid ?: "",
                    workoutExercise.exercise_name ?: "",
                    workoutExercise.exercise_type,
                    workoutExercise.warmupIsLogged ?: 0,
                    notes = workoutExercise.myNotes
                )

                workoutExercise.logged_item_simple = logged_item_simple
                // Set only on success; on an out-of-range position the exercise is still linked to
                // an item that is not in the list.
                warmupLoggedExercises[position] = logged_item_simple
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }


    /**
     * Same as swapWarmupExercise but writes into the cooldown list; non-SetsReps items still read
     * warmupIsLogged.
     */
    fun swapCooldownExercise(workoutExercise: WorkoutExercise, position: Int) {

        if (workoutExercise.exercise_type == KIOSingleExerciseType.SetsReps.value) {
            workoutExercise.addDefaultSets()
            val loggedItem = LoggedExerciseWorkout(
                workoutExercise.uuid,
                workoutExercise.exercise_uuid,
                workoutExercise.exercise_name,
                workoutExercise.exercise_type,
                KIOExerciseGroupType.Normal.value,
                null,
                null,
                workoutExercise.is_logged_workout,
                workoutExercise.rest_period?.toString(),
                workoutExercise.workoutLoggedSets,
                workoutExercise.myNotes
            )

            workoutExercise.logged_item_workout = loggedItem

            cooldownLoggedExercises[position] = loggedItem


        } else {

            try {

                val logged_item_simple = LoggedExercise(
                    workoutExercise.uuid ?: "",
                    workoutExercise.exercise_uuid ?: "",
                    workoutExercise.exercise_name ?: "",
                    workoutExercise.exercise_type,
                    workoutExercise.warmupIsLogged ?: 0,
                    notes = workoutExercise.myNotes
                )

                workoutExercise.logged_item_simple = logged_item_simple

                cooldownLoggedExercises[position] = logged_item_simple
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * For warmup and cooldown only internalPosition is used, as the flat index. For workout, a
     * superset removes one item from the inner list and drops the group once it is empty; anything
     * else removes the whole group at position. For example, with group sizes [3, 1], deleting
     * superset item (0, 1) leaves [2, 1]. A null index or unknown mainType does nothing, and an
     * index out of range throws.
     */
    fun deleteLoggedExercise(
        mainType: Int?,
        position: Int?,
        internalPosition: Int?,
        isSuperSet: Boolean = false
    ) {
        if (mainType == KIOExerciseType.WARMUP.value) {
            internalPosition?.let { warmupLoggedExercises.removeAt(internalPosition) }

        } else if (mainType == KIOExerciseType.COOLDOWN.value) {
            internalPosition?.let { cooldownLoggedExercises.removeAt(internalPosition) }
        } else if (mainType == KIOExerciseType.WORKOUT.value) {
            if (position != null && internalPosition != null) {
                //cause deleting supersets differ because a subArrayList contains all exercises in general Array for these SuperSets
                if (isSuperSet) {

                    workoutLoggedExerciseWorkouts[position].removeAt(internalPosition)

                    if (workoutLoggedExerciseWorkouts[position].size == 0)
                        // Removing the empty group shifts every later group down by one, so stored
                        // outer positions after it change.
                        workoutLoggedExerciseWorkouts.removeAt(position)
                }
                else {
                    workoutLoggedExerciseWorkouts.removeAt(position)
                }

            }

        }
    }

    /**
     * Empties the three lists in place through the live getters; the plan lists and the links on
     * each exercise are left as they are.
     */
    fun clearAllLoggedLists() {
        getWarmupLoggedExerciseList().clear()
        getCooldownLoggedExerciseList().clear()
        getWorkoutLoggedExerciseList().clear()
    }

    /**
     * Builds the payload from the filtered lists: each one goes through LogDataHelper before Gson
     * turns it into a JSON array. The arrays go under the keys "warmup", "workout" and "cooldown".
     * asJsonArray holds because each filtered value serializes as a list.
     */
    fun getLogDict(): JsonObject {
        val gson: Gson = GsonBuilder()
            .create()
        val loggedWarmup = LogDataHelper.filterSimpleListForEmptyLoggedSets(getWarmupLoggedExerciseList())
        val loggedCooldown = LogDataHelper.filterSimpleListForEmptyLoggedSets(getCooldownLoggedExerciseList())
        val loggedWorkout =
            LogDataHelper.filterWorkoutListForEmptyLoggedSets(getWorkoutLoggedExerciseList())


        val warmupArr = gson.toJsonTree(loggedWarmup).asJsonArray
        val cooldownArr = gson.toJsonTree(loggedCooldown).asJsonArray
        val workoutArr = gson.toJsonTree(loggedWorkout).asJsonArray


        val listOfExercises = JsonObject()
        listOfExercises.add("warmup", warmupArr)
        listOfExercises.add("workout", workoutArr)
        listOfExercises.add("cooldown", cooldownArr)


        return listOfExercises
    }


    /**
     * Sets is_logged on every workout item whose circuit_uuid equals uuid, across all groups. Only
     * circuit items built by prepareLoggedExerciseList carry a circuit_uuid, and a non-null uuid
     * never matches a null one. If nothing matches, nothing changes.
     */
    fun updateCircuitIsLogged(uuid: String, isLogged: Int) {

        for (loggedWorkout in getWorkoutLoggedExerciseList()) {
            for (loggedWorkoutExercise in loggedWorkout) {

                if (loggedWorkoutExercise.circuit_uuid == uuid) {
                    loggedWorkoutExercise.is_logged = isLogged

                }


            }

        }

    }


}
