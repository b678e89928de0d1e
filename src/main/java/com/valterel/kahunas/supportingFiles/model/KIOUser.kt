package com.valterel.kahunas.supportingFiles.model

import android.content.Context
import com.google.gson.Gson
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.newModels.AssignedProgram

/**
 * A signed-in user or a client seen by a coach, as the API sends it. user_type is "coach" or
 * "client"; any other value, or none, is neither role.
 */
data class KIOUser(
    // A client named by client_uuid and first_name (as a calendar event names one) has them as
    // its uuid and name.
    val client_uuid: String? = null,
    val first_name: String? = null,
    val uuid: String? = client_uuid,
    val user_type: String? = null,
    val user_token: String? = null,
    val name: String? = first_name,
    val assign_to: String? = null,
    val coach_uuid: String? = null,
    val thumbnail: String? = null,
    var profile: String? = null,
    var username: String? = null,
    val goal_title: String? = null,
    val goal_countdown: String? = null,
    val diet_plan_id: String? = null,
    val dietplanName: String? = null,
    val supplement_plan_id: String? = null,
    val supplementplanName: String? = null,
    val workout_plan_id: String? = null,
    val workoutplanName: String? = null,
    val workout_plans: List<KIOWorkoutPlan>? = null,
    val check_in_form_id: String? = null,
    val checkinName: String? = null,
    val check_in_day: String? = null,
    val questionnaire_form_id: String? = null,
    val questionnairesname: String? = null,
    val initialqa_fill: Int? = null,
    val qa_isReset: Int? = null,
    val habit_form_id: String? = null,
    val allow_graph_data: String? = null,
    val nutrition_logger: Boolean? = null,
    val load_calculator: Boolean? = null,
    val welcome_pack: String? = null,
    val coach_notes: String? = null,
    val cardio_notes: String? = null
) {
    @get:JvmName("isCoachProperty")
    val isCoach: Boolean get() = user_type == "coach"
    fun isCoach(): Boolean = isCoach

    @get:JvmName("isClientProperty")
    val isClient: Boolean get() = user_type == "client"
    fun isClient(): Boolean = isClient

    @get:JvmName("fullNameProperty")
    val fullName: String get() = name ?: first_name ?: ""
    fun getFullName(): String = fullName

    // The plan of the old API: the one assigned by workout_plan_id.
    @get:JvmName("currentWorkoutPlanProperty")
    val currentWorkoutPlan: KIOWorkoutPlan? get() = workout_plan_id?.let { KIOWorkoutPlan(uuid = it, title = workoutplanName) }
    fun getCurrentWorkoutPlan(): KIOWorkoutPlan? = currentWorkoutPlan

    // The plan chosen last among the assigned programs, else the first of them, else the one
    // named by workout_plan_id.
    @get:JvmName("currentWorkoutPlanNewProperty")
    val currentWorkoutPlanNew: AssignedProgram? get() {
        val selected = DataManager.shared.getSavedString("selectedWorkoutPlan${uuid.orEmpty()}")
        return checkAssigendPlans(selected) ?: workout_plans_New?.firstOrNull()
            ?: workout_plan_id?.let { AssignedProgram(title = workoutplanName, uuid = it) }
    }
    fun getCurrentWorkoutPlanNew(): AssignedProgram? = currentWorkoutPlanNew

    // The assigned program with this uuid, or null when none is assigned under it.
    fun checkAssigendPlans(planUUID: String?): AssignedProgram? =
        planUUID?.let { workout_plans_New?.firstOrNull { plan -> plan?.uuid == it } }

    companion object {
        // The programs assigned to the user shown last (new API).
        var workout_plans_New: List<AssignedProgram?>? = null

        // Fetches the current user again and saves the server's fields over the cached ones;
        // completion runs either way.
        fun reloadUser(completion: () -> Unit) {
            val current = DataManager.shared.currentUser
            val uuid = current?.uuid ?: return completion()
            ApiClient.client(uuid, object : ApiHelper.ApiRequestCallback {
                override fun onResponse(response: ApiResponse?) {
                    val data = response?.data
                    if (data != null && data.isJsonObject) {
                        val merged = ApiHelper().concatJSONS(Gson().toJsonTree(current).asJsonObject, data.asJsonObject)
                        DataManager.shared.saveCurrentUser(user = Gson().fromJson(merged, KIOUser::class.java))
                    }
                    completion()
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                    completion()
                }
            })
        }

        // The app has no push service, so there is no device token to send.
        fun updatePushToken(context: Context?) {}
    }
}
