/*
 * Tests how a WorkoutExercise's logged state is built and carried: ticks on warm-up items across a
 * save and resume, copying a set when one is added, rebuilding sets from an edited log, and
 * marking circuit rounds from a logged count. Each test builds the models directly and asserts on
 * the resulting lists, without any screen.
 */
package com.valterel.kahunas.supportingFiles.newModels

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutExerciseTest {

    @Test
    fun aTickedWarmupStaysTickedWhenASavedWorkoutIsResumed() {
        val jog = WorkoutExercise(uuid = "jog", exercise_type = KIOSingleExerciseType.Time.value)
        val day = WorkoutDay(exercise_list = ExerciseList(warmup = arrayListOf(Workout(arrayListOf(jog)))))
        // addDetaultSets must run first, since logged_item_simple is read with !! right after and
        // is expected to exist by then.
        day.exercise_list!!.addDetaultSets()
        jog.logged_item_simple!!.is_logged = 1

        // As LogWorkoutViewModelNew.fetchData restores the saved day.
        val resumed = Gson().fromJson(Gson().toJson(day), WorkoutDay::class.java).exercise_list!!
        // The Gson round trip keeps is_logged in the serialized day; clearing and re-preparing the
        // logged lists must rebuild the ticks from that saved value, not reset them.
        resumed.clearAllLoggedLists()
        resumed.prepareLoggedExerciseListSimple()

        assertEquals(1, (resumed.getWarmupLoggedExerciseList().single() as LoggedExercise).is_logged)
    }

    @Test
    fun aNewSetCopiesTheLastOneButStartsUnlogged() {
        // The exercise's weight_unit 1 is what the new set takes, because the last set's own
        // weight_unit is null.
        val squat = WorkoutExercise(exercise_type = KIOSingleExerciseType.SetsReps.value, weight_unit = 1)
        squat.workoutLoggedSets!!.add(ExerciseSetSetsAndReps(sets = "1", reps = "10", weight = "50", rir = "2", rpe = "8",
            weight_unit = null, bodyweight = 1, is_logged = 1))

        // Copies the last set's sets, reps, weight, rir, rpe and bodyweight into a new entry at
        // index 1, with is_logged reset to 0 so the new set starts unticked.
        squat.addSetsAndRepsSet()

        val added = squat.workoutLoggedSets!![1] as ExerciseSetSetsAndReps
        assertEquals(listOf("1", "10", "50", "2", "8"), listOf(added.sets, added.reps, added.weight, added.rir, added.rpe))
        assertEquals(listOf(1, 1, 0), listOf(added.weight_unit, added.bodyweight, added.is_logged))
    }

    @Test
    fun anEditedLogRebuildsItsSetsOnce() {
        // Five sets are planned but logged_data holds two, so the rebuilt list follows the logged
        // data, not the planned count.
        val squat = WorkoutExercise(exercise_type = KIOSingleExerciseType.SetsReps.value, sets = "5", weight_unit = 0, logged_data = arrayListOf(
            LoggedData(reps = "10", weight = 50f, weight_unit = 1, is_logged = 1), LoggedData(reps = "8")))

        squat.convertFromEditToLogWorkout()
        // Called twice on purpose: the second call must not append another copy of the two sets.
        squat.convertFromEditToLogWorkout()

        val sets = squat.workoutLoggedSets!!.map { it as ExerciseSetSetsAndReps }
        // Weight 50f comes back as "50" and a missing weight as "0"; the first set keeps its own
        // weight_unit 1 over the exercise's 0, while the second's missing weight_unit and
        // is_logged become 0.
        assertEquals(listOf("10" to "50", "8" to "0"), sets.map { it.reps to it.weight })
        assertEquals(listOf(1 to 1, 0 to 0), sets.map { it.weight_unit to it.is_logged })

        // With no logged data the planned count is used; one that is no plain number gives none.
        val ranged = WorkoutExercise(exercise_type = KIOSingleExerciseType.SetsReps.value, sets = "3-4")
        ranged.convertFromEditToLogWorkout()
        assertEquals(0, ranged.workoutLoggedSets!!.size)
    }

    @Test
    fun circuitRoundsAreCheckedUpToTheLoggedCount() {
        // Here is_logged counts rounds: 2 of the 3 rounds are done.
        val circuit = WorkoutExercise(circuit_detail = CircuitDetail(rounds = "3"), is_logged = 2)

        circuit.populateIsCheckedListFromEdit()

        // One entry per round in rounds, with the first is_logged of them true: 3 rounds and 2
        // logged give true, true, false.
        assertEquals(listOf(true, true, false), circuit.is_checked_list)
    }
}
