/*
 * Holds the plan an old-API editor is changing as an untyped LiveData value, and saves it. type is
 * set by the fragment before the plan is read. It picks both the class the JSON is parsed into and
 * the code sent when saving. savePlan builds form fields from the plan and reports back through a
 * single callback.
 */
package com.valterel.kahunas.coach.editPlan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section

/**
 * The plan an old-API editor (EditPlanBaseFragment) changes, and its saving.
 */
class EditPlanViewModel : ViewModel() {
    var type: Section? = null
    val currentPlan = MutableLiveData<Any?>()

    // The plan's class follows the section; workout plans are the default.
    fun setCurrentPlanFromJson(string: String) {
        // For example, DietPlans parses into KIODietPlan, while a null type or any other section
        // parses into KIOWorkoutPlan.
        currentPlan.value = Gson().fromJson(
            string, when (type) {
                Section.DietPlans -> KIODietPlan::class.java
                Section.SupplementPlans -> KIOSupplementPlan::class.java
                else -> KIOWorkoutPlan::class.java
            }
        )
    }

    // Creates the plan (no uuid yet) or updates it; the callback gets an error message or null.
    fun savePlan(callback: (error: String?) -> Unit) {
        // When the value is not a KIOPlan, including when nothing is set, the callback gets "No
        // plan to save" and no request is made.
        val plan = currentPlan.value as? KIOPlan ?: return callback("No plan to save")
        val fields = hashMapOf(
            "type" to when (type) {
                Section.DietPlans -> "dp"
                Section.SupplementPlans -> "sp"
                else -> "wp"
            },
            "title" to (plan.title ?: "")
        )
        // The uuid key is added only when the plan has a uuid.
        plan.uuid?.let { fields["uuid"] = it }
        (plan as? KIOWorkoutPlan)?.workout_plans_simple?.let { fields["workout_plans_simple"] = it }
        ApiClient.savePlan(fields, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                callback(null)
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // Failures always pass a non-null string, empty when the server gives no message,
                // so callers can treat null alone as success.
                callback(message ?: "")
            }
        })
    }
}
