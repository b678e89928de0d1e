package com.valterel.kahunas.supportingFiles.network

import com.google.gson.Gson
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExerciseResponseNew
import com.valterel.kahunas.supportingFiles.newModels.KIOPrevWorkoutLog
import com.valterel.kahunas.supportingFiles.newModels.KIOPrograms
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutLogHistory
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ApiClient's calls reach the stand-in, whose answers follow what earlier calls changed. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest : RestTestSupport() {

    @Test
    fun createdProgramIsFoundByTagUntilDeleted() {
        signIn("coach@example.com", "coach123")
        val map = hashMapOf("type" to "2", "title" to "Mobility", "tags" to "hips,recovery", "short_desc" to "", "long_desc" to "")
            .mapValuesTo(HashMap<String, RequestBody>()) { ApiClient.toRequestBody(it.value) }
        newApi { ApiClient.createWorkoutProgram(map, it) }
        val found = newApi { ApiClient.searchWorkoutPlan(1, "tag", "hips", it) }
        val program = Gson().fromJson(found.response?.data, KIOPrograms::class.java).workout_plan!!.single()
        assertEquals("Mobility", program.title)
        newApi { ApiClient.dellWorkoutPlan(program.uuid!!, it) }
        val gone = newApi { ApiClient.searchWorkoutPlan(1, "tag", "hips", it) }.response?.data
        assertEquals(0, Gson().fromJson(gone, KIOPrograms::class.java).workout_plan!!.size)
    }

    @Test
    fun loggedWorkoutShowsInHistoryPreviousLogAndLogbook() {
        signIn("client@example.com", "client123")
        val exercises = """{"warmup":[],"cooldown":[],"workout":[[{"workout_exercise_uuid":"we-a-squat","exercise_uuid":"ex-squat",
            "exercise_name":"Back Squat","exercise_type":1,"is_logged":1,"logged_data":[{"reps":"8","weight":"100","weight_unit":0},
            {"reps":"5","weight":"220","weight_unit":1}]}]]}"""
        val parts = hashMapOf("workout_uuid" to "day-a", "plan_uuid" to "prog-detailed", "workout_name" to "Day A",
            "log_date" to "2026-03-14 07:30:00", "exercise_list" to exercises, "save_workout" to "0")
        newApi { ApiClient.logWorkout(parts.mapValuesTo(HashMap<String, RequestBody?>()) { ApiClient.toRequestBody(it.value) }, it) }

        val history = newApi { ApiClient.getWorkoutLogHistory("client-1", "03/2026", it) }
        assertEquals("Strength Block", Gson().fromJson(history.response?.data, Array<KIOWorkoutLogHistory>::class.java).single().workoutplan_name)
        val previous = newApi { ApiClient.getPreviousWorkoutLog("client-1", "day-a", it) }
        assertEquals(220f, Gson().fromJson(previous.response?.data, KIOPrevWorkoutLog::class.java).single().logged_data!![1].weight)
        val logbook = newApi { ApiClient.getLogBook("client-1", "ex-squat", null, "custom", "2026-03-01", "2026-03-31", it) }
        val graphs = Gson().fromJson(logbook.response?.data, KIOLoggedExerciseResponseNew::class.java).graphs!!
        // 220 lbs is 99.79 kg, so the heaviest set is the 100 kg one.
        assertEquals("100.0", graphs.first { it.title == "Max Weight" }.data!!.single().value)
    }
}
