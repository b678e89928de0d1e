/*
 * Checks how ExerciseList turns its warm-up, workout and cool-down groups into the JSON dictionary
 * sent when a workout is logged. Each test builds the list, calls addDetaultSets to create the
 * per-set entries, and only then reads getLogDict, so the dictionary is built from sets that
 * already exist. The assertions read the JSON by key, so they pin the exact field names and
 * nesting the log expects.
 */
package com.valterel.kahunas.supportingFiles.newModels

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExerciseListTest {

    /**
     * Builds an exercise whose name equals its uuid and whose exercise_uuid is that uuid prefixed
     * with "e-", so assertions can find rows by one string; a given circuit also supplies
     * circuit_uuid.
     */
    private fun exercise(uuid: String, type: KIOSingleExerciseType, sets: String? = null, circuit: CircuitDetail? = null) =
        WorkoutExercise(uuid = uuid, exercise_uuid = "e-$uuid", exercise_name = uuid, exercise_type = type.value,
            sets = sets, circuit_uuid = circuit?.uuid, circuit_detail = circuit)

    @Test
    fun logDictGroupsTheWorkoutAsItIsLogged() {
        val list = ExerciseList(
            warmup = arrayListOf(Workout(arrayListOf(exercise("jog", KIOSingleExerciseType.Time)))),
            workout = arrayListOf(
                Workout(arrayListOf(exercise("squat", KIOSingleExerciseType.SetsReps, sets = "1"))),
                Workout(arrayListOf(exercise("row", KIOSingleExerciseType.Time), exercise("dip", KIOSingleExerciseType.Time)), "superset"),
                Workout(arrayListOf(
                    exercise("burpee", KIOSingleExerciseType.Time, circuit = CircuitDetail(rest_period = 30, rounds = "3", uuid = "c1")),
                    exercise("lunge", KIOSingleExerciseType.Time)), "circuit")
            ),
            cooldown = arrayListOf(Workout(arrayListOf(exercise("stretch", KIOSingleExerciseType.Time))))
        )
        // Must come before getLogDict, because the sets it adds are what each exercise's logged
        // data is built from.
        list.addDetaultSets()

        val dict = list.getLogDict()

        // Key order is checked as well as presence, so the three sections must be written warmup,
        // workout, cooldown.
        assertEquals(listOf("warmup", "workout", "cooldown"), dict.keySet().toList())
        assertEquals("jog", dict["warmup"].asJsonArray[0].asJsonObject["workout_exercise_uuid"].asString)
        val groups = dict["workout"].asJsonArray
        // The superset keeps one entry per exercise, but the two-exercise circuit yields a single
        // entry carrying the first exercise's uuid and the circuit's data.
        assertEquals(listOf(1, 2, 1), groups.map { it.asJsonArray.size() })
        assertEquals(KIOExerciseGroupType.Normal.value, groups[0].asJsonArray[0].asJsonObject["group_type"].asInt)
        assertEquals(KIOExerciseGroupType.SuperSet.value, groups[1].asJsonArray[1].asJsonObject["group_type"].asInt)
        val circuit = groups[2].asJsonArray[0].asJsonObject
        assertEquals(KIOExerciseGroupType.Circuit.value, circuit["group_type"].asInt)
        // Values are read as strings, so the Int rest_period 30 must come out as "30" and rounds
        // "3" unchanged.
        assertEquals(listOf("burpee", "c1", "3", "30"), listOf("workout_exercise_uuid", "circuit_uuid", "total_rounds", "rest_period").map { circuit[it].asString })
        assertEquals("stretch", dict["cooldown"].asJsonArray[0].asJsonObject["workout_exercise_uuid"].asString)
    }

    @Test
    fun logDictSendsOnlyFilledSets() {
        // Planned as three sets; only the second of them is filled in below.
        val squat = WorkoutExercise(uuid = "squat", exercise_type = KIOSingleExerciseType.SetsReps.value, sets = "3")
        val list = ExerciseList(workout = arrayListOf(Workout(arrayListOf(squat))))
        list.addDetaultSets()
        (squat.workoutLoggedSets!![1] as ExerciseSetSetsAndReps).reps = "10"

        val sets = list.getLogDict()["workout"].asJsonArray[0].asJsonArray[0].asJsonObject["logged_data"].asJsonArray

        // Only the filled set is sent: the untouched ones are left out of logged_data, and the
        // weight never entered comes out as "0".
        assertEquals(1, sets.size())
        assertEquals("10", sets[0].asJsonObject["reps"].asString)
        assertEquals("0", sets[0].asJsonObject["weight"].asString)
    }
}
