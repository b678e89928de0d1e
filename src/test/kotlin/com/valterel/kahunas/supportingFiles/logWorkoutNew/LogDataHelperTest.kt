/*
 * Checks how LogDataHelper cleans logged sets. Both filters drop sets that hold no counted value,
 * write "0" into a kept set's blank or null weight, and leave Time exercises alone.
 * mapWorkoutDayLoggedData turns a restored day's map-shaped sets into typed sets. Each test builds
 * exercises through logged(), runs one helper and compares the sets by value, so the set classes'
 * equality decides the result.
 */
package com.valterel.kahunas.supportingFiles.logWorkoutNew

import com.google.gson.Gson
import com.valterel.kahunas.supportingFiles.newModels.ExerciseList
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetReps
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetSetsAndReps
import com.valterel.kahunas.supportingFiles.newModels.ExerciseSetTime
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.LoggedExercise
import com.valterel.kahunas.supportingFiles.newModels.LoggedExerciseWorkout
import com.valterel.kahunas.supportingFiles.newModels.Workout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogDataHelperTest {

    /**
     * Spreads the sets into the list that logged_data holds. rest_period starts null so the test
     * can see what the filter puts there.
     */
    private fun logged(type: KIOSingleExerciseType, vararg sets: Any) = LoggedExerciseWorkout(
        exercise_type = type.value, rest_period = null, logged_data = arrayListOf(*sets)
    )

    @Test
    fun setsAndRepsSetsWithoutValuesAreDroppedAndKeptOnesGetAZeroWeight() {
        // Five sets in, three out. The all-blank set and the bodyweight-only set are dropped, so
        // blank strings and bodyweight do not count as a value. The reps-only, rpe-only and
        // weight-only sets are kept.
        val exercise = logged(
            KIOSingleExerciseType.SetsReps,
            ExerciseSetSetsAndReps(reps = "", weight = "", rir = "", rpe = ""),
            ExerciseSetSetsAndReps(bodyweight = 1),
            ExerciseSetSetsAndReps(reps = "8", weight = ""),
            ExerciseSetSetsAndReps(rpe = "7"),
            ExerciseSetSetsAndReps(weight = "50")
        )

        val result = LogDataHelper.filterWorkoutListForEmptyLoggedSets(arrayListOf(arrayListOf(exercise)))

        val sets = result[0][0].logged_data!!.map { it as ExerciseSetSetsAndReps }
        // A kept set's weight becomes "0" whether it was blank or null, while reps stays null when
        // none was given.
        assertEquals(listOf("8" to "0", null to "0", null to "50"), sets.map { it.reps to it.weight })
        // The null rest period comes back as an empty string.
        assertEquals("", result[0][0].rest_period)
    }

    @Test
    fun repsSetsAreJudgedOnWeightAndRepsOnly() {
        // For Reps only weight and reps count: the set with 60 in log_time alone is dropped, and
        // the reps-12 set is kept with weight "0".
        val exercise = logged(
            KIOSingleExerciseType.Reps,
            ExerciseSetReps(log_time = "60"),
            ExerciseSetReps(reps = "12")
        )

        val result = LogDataHelper.filterWorkoutListForEmptyLoggedSets(arrayListOf(arrayListOf(exercise)))

        assertEquals(listOf(ExerciseSetReps(reps = "12", weight = "0")), result[0][0].logged_data)
    }

    @Test
    fun groupsStayInOrderAndOtherTypesPassUntouched() {
        // An exercise whose only set is empty keeps its place in its group with an empty list. The
        // empty Time set passes through unfiltered.
        val emptied = logged(KIOSingleExerciseType.SetsReps, ExerciseSetSetsAndReps())
        val timed = logged(KIOSingleExerciseType.Time, ExerciseSetTime())

        val result = LogDataHelper.filterWorkoutListForEmptyLoggedSets(arrayListOf(arrayListOf(emptied), arrayListOf(timed)))

        assertEquals(2, result.size)
        assertTrue(result[0][0].logged_data!!.isEmpty())
        assertEquals(listOf<Any>(ExerciseSetTime()), result[1][0].logged_data)
    }

    @Test
    fun simpleListFiltersSavedSetsAndKeepsOtherExercisesAsTheyAre() {
        // A warm-up restored from JSON holds its sets as Gson maps.
        val saved = Gson().fromJson(
            Gson().toJson(logged(KIOSingleExerciseType.SetsReps, ExerciseSetSetsAndReps(), ExerciseSetSetsAndReps(reps = "5"))),
            LoggedExerciseWorkout::class.java
        )
        // A LoggedExercise, unlike a LoggedExerciseWorkout, must come back as the same object.
        val stretch = LoggedExercise(exercise_type = KIOSingleExerciseType.Time.value, is_logged = 1)

        val result = LogDataHelper.filterSimpleListForEmptyLoggedSets(arrayListOf(saved, stretch))

        val sets = (result[0] as LoggedExerciseWorkout).logged_data!!
        assertEquals(1, sets.size)
        // Read through SetMapper rather than cast, since the restored set in the list may still be
        // a Gson map.
        assertEquals("5", SetMapper.getExcerciseSetSetsAndReps(sets[0]).reps)
        assertEquals("0", SetMapper.getExcerciseSetSetsAndReps(sets[0]).weight)
        assertSame(stretch, result[1])
    }

    @Test
    fun aRestoredDayGetsTypedSetsThatItsLoggedItemsShare() {
        val squat = WorkoutExercise(uuid = "w1", exercise_type = KIOSingleExerciseType.SetsReps.value, sets = "1")
        val row = WorkoutExercise(uuid = "w2", exercise_type = KIOSingleExerciseType.Reps.value)
        val day = WorkoutDay(exercise_list = ExerciseList(workout = arrayListOf(Workout(arrayListOf(squat, row)))))
        // addDetaultSets leaves a set at index 0 even for the exercise with no sets count. That
        // set is then replaced with a plain map, the form a JSON restore leaves.
        day.exercise_list!!.addDetaultSets()
        squat.workoutLoggedSets!![0] = mapOf("reps" to "10", "weight" to "40")
        row.workoutLoggedSets!![0] = mapOf("reps" to "6")

        LogDataHelper.mapWorkoutDayLoggedData(day)

        // Each map becomes the set class of its exercise's type. No "0" weight is filled in here,
        // unlike in the filters.
        assertEquals(ExerciseSetSetsAndReps(reps = "10", weight = "40"), squat.workoutLoggedSets!![0])
        assertEquals(ExerciseSetReps(reps = "6"), row.workoutLoggedSets!![0])
        // The logged item holds the very list in workoutLoggedSets, so a change made through
        // either shows in both.
        assertSame(squat.workoutLoggedSets, squat.logged_item_workout!!.logged_data)
    }
}
