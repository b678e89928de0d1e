/*
 * Holds the shown plan as LiveData, decoded by Gson into the model class picked by type. saveData
 * first replaces an id-only plan with the full one from ApiClient.plan, then writes type, plan and
 * user as strings under the three companion keys. fetchData reads those keys back, filling type
 * and currentUser only while they are null and always re-reading the plan. Set type before any
 * parse, since it decides the class built.
 */
package com.valterel.kahunas.viewPlanContainer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * The plan the container shows. saveData keeps it (with its section and user) in the screen cache,
 * so fetchData can bring it back when the screen is rebuilt without one; leaving the screen
 * clears the cache (clearScreenCache). A plan handed with only its id (and name) is fetched whole
 * first.
 */
class ViewPlanContainerViewModel : ViewModel() {
    /**
     * Picks both the Gson class and the "dp"/"sp"/"wp" kind sent to ApiClient.plan; null falls
     * back to KIOPlan and "wp".
     */
    var type: Section? = null
    var currentUser: KIOUser? = null
    private val plan = MutableLiveData<KIOPlan?>()
    val currentPlan: LiveData<KIOPlan?> get() = plan
    /**
     * Recomputed on every parse; it is the only thing that makes saveData fetch before caching.
     */
    private var handedById = false

    /** Reads the plan in the model of its section, so type must be set first. */
    fun setCurrentPlanFromJson(json: String) {
        // For example, DietPlans gives KIODietPlan, while any section not listed here, or null,
        // gives the base KIOPlan.
        val planClass = when (type) {
            Section.DietPlans -> KIODietPlan::class.java
            Section.SupplementPlans -> KIOSupplementPlan::class.java
            Section.WorkoutPlans -> KIOWorkoutPlan::class.java
            else -> KIOPlan::class.java
        }
        // {"uuid":"a","title":"b"} gives true; any other top-level key gives false, and an empty
        // object gives true. JSON that is not an object throws here, before plan changes.
        handedById = JsonParser.parseString(json).asJsonObject.keySet().all { it in setOf("uuid", "title", "planName") }
        plan.value = Gson().fromJson(json, planClass)
    }

    fun saveData() {
        val uuid = plan.value?.uuid
        if (handedById && uuid != null) {
            // Cleared before the request, so the saveData call made from the callback takes the
            // caching branch rather than fetching again.
            handedById = false
            val kind = when (type) {
                Section.DietPlans -> "dp"
                Section.SupplementPlans -> "sp"
                else -> "wp"
            }
            // Both callbacks end in saveData, so the cache is written either way; a null or
            // non-object response leaves the id-only plan in place.
            ApiClient.plan(uuid, kind, object : ApiHelper.ApiRequestCallback {
                override fun onSuccess(response: JsonElement?) {
                    response?.takeIf { it.isJsonObject }?.let { setCurrentPlanFromJson(it.toString()) }
                    saveData()
                }

                override fun onFailure(message: String?) = saveData()
            })
            // Nothing is cached yet; the write happens only inside the callback.
            return
        }
        // Clearing first means a null type, plan or user leaves no entry behind from an earlier
        // save.
        clearScreenCache()
        type?.let { DataManager.shared.saveString(it.name, currentTypeKey) }
        plan.value?.let { DataManager.shared.saveString(Gson().toJson(it), currentPlanKey) }
        currentUser?.let { DataManager.shared.saveString(Gson().toJson(it), currentUserKey) }
    }

    fun fetchData() {
        if (type == null) {
            // Maps the stored name back by Section name; an unknown name leaves type null.
            type = DataManager.shared.getSavedString(currentTypeKey)?.let { name -> Section.values().firstOrNull { it.name == name } }
        }
        if (currentUser == null) {
            currentUser = DataManager.shared.getSavedString(currentUserKey)?.let { Gson().fromJson(it, KIOUser::class.java) }
        }
        // Runs after type is restored, so the matching model class is used. With no saved plan the
        // LiveData keeps its value.
        DataManager.shared.getSavedString(currentPlanKey)?.let { setCurrentPlanFromJson(it) }
    }

    companion object {
        const val currentPlanKey = "ViewPlanContainer.currentPlan"
        const val currentTypeKey = "ViewPlanContainer.type"
        const val currentUserKey = "ViewPlanContainer.user"

        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentPlanKey)
            DataManager.shared.deleteSavedString(currentTypeKey)
            DataManager.shared.deleteSavedString(currentUserKey)
        }
    }
}
