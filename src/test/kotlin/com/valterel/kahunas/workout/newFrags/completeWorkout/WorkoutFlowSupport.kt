package com.valterel.kahunas.workout.newFrags.completeWorkout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.shawnlin.numberpicker.NumberPicker
import com.valterel.kahunas.R
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.RestTestSupport
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutPlanNew
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutViewModelNew
import org.joda.time.DateTime
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The client signs in through the app, opens a day of the seeded detailed program in the log
 * screen (as the plan view's Log button does) and logs sets there.
 */
abstract class WorkoutFlowSupport : RestTestSupport() {

    fun signInClient(): AppHost = launchAs("client@example.com", "client123")

    fun plan(): WorkoutPlan {
        val outcome = newApi { ApiClient.viewPlan("prog-detailed", Section.WorkoutPlans, null, it) }
        return Gson().fromJson(outcome.response?.data, KIOWorkoutPlanNew::class.java).apply { setDefaultWeightUnit() }.workout_plan!!
    }

    /** Opens day [index] of the detailed program in the log screen. */
    fun AppHost.openDay(index: Int = 0) {
        val plan = plan()
        LogWorkoutViewModelNew.startWorkout(plan.workout_days?.get(index), plan, activity as AppCompatActivity, plan.workout_days?.size, index)
        waitFor(500)
    }

    /** A click on a view that may lie below the fold of a scrolled screen. */
    fun AppHost.click(id: String) {
        (find(id) ?: error("nothing '$id' on screen")).performClick()
        settle()
    }

    /** Turns a number picker to [value], telling its listener, as a fling of the wheel does. */
    fun AppHost.pick(id: String, value: Int) {
        val picker = find(id) as? NumberPicker ?: error("no picker '$id' on screen")
        ReflectionHelpers.callInstanceMethod<Unit>(picker, "setValueInternal",
            ClassParameter.from(Int::class.javaPrimitiveType, value), ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        settle()
    }

    /** Opens the row menu of the exercise with this name. */
    fun AppHost.openRowMenu(name: String) {
        var row: View = shownViews().first { idName(it) == "exercise_name_text_view" && (it as TextView).text.toString() == name }
        while (row.findViewById<View>(R.id.new_menu_btn) == null) row = row.parent as View
        row.findViewById<View>(R.id.new_menu_btn).performClick()
        settle()
    }

    /** The shown views with this id, top to bottom. */
    fun AppHost.all(id: String): List<View> = shownViews().filter { idName(it) == id }

    /** Fills weight and reps of set [set] of the first sets x reps exercise and ticks it. */
    fun AppHost.logSet(set: Int, weight: String, reps: String) {
        (all("sets_reps_weight_edit_text")[set] as EditText).setText(weight)
        (all("sets_reps_reps_edit_text")[set] as EditText).setText(reps)
        settle()
        all("sets_reps_complete_button")[set].performClick()
        settle()
    }

    /** A log of day A in the stand-in, with these squat sets (weight to reps), as completing sends it. */
    fun logSquatsBefore(vararg sets: Pair<Int, Int>) {
        val data = sets.joinToString(",") { """{"weight":"${it.first}","reps":"${it.second}","weight_unit":0,"is_logged":1}""" }
        val list = """{"warmup":[],"workout":[[{"workout_exercise_uuid":"we-a-squat","exercise_uuid":"ex-squat",
            |"exercise_name":"Back Squat","exercise_type":1,"logged_data":[$data]}]],"cooldown":[]}""".trimMargin()
        val params = hashMapOf(
            "workout_uuid" to "day-a", "plan_uuid" to "prog-detailed", "workout_name" to "Day A",
            "log_date" to DateTime().minusDays(3).toString("yyyy-MM-dd HH:mm:ss"), "difficulty_level" to "1",
            "total_time" to "40", "notes" to "", "exercise_list" to list
        ).mapValues { ApiClient.toRequestBody(it.value) }
        check(newApi { ApiClient.logWorkout(HashMap(params), it) }.response != null)
    }

    /** The client's logs this month in the stand-in, newest first, each read in full. */
    fun logsThisMonth(): List<JsonObject> {
        val user = DataManager.shared.currentUser!!.uuid!!
        val month = DateTime().toString("MM/yyyy")
        val history = newApi { ApiClient.getWorkoutLogHistory(user, month, it) }.response!!.data!!.asJsonArray
        return history.map { item ->
            val id = item.asJsonObject.get("logid").asString
            newApi { ApiClient.getWorkoutLog(user, id, it) }.response!!.data!!.asJsonObject
        }
    }
}
