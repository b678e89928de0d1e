package com.valterel.kahunas.diet.dietPlan

import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietLogDay
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import org.joda.time.LocalDate

/**
 * The diet plan the client logs nutrition against (set when the client home opens the logger),
 * and the day being logged, whose meals are the plan's.
 */
class KIONutritionLogManager private constructor() {

    companion object {
        val shared: KIONutritionLogManager by lazy { KIONutritionLogManager() }
        private const val RECENT_FOODS = "foodsRecentArray"
    }

    var currentDietPlan: KIODietPlan? = null
    var currentLogDay: KIODietLogDay? = null

    // A plan handed with only its id is fetched by it, and the day then gets the fetched plan's meals.
    fun initialize(plan: KIODietPlan) {
        currentDietPlan = plan
        currentLogDay = KIODietLogDay(
            LocalDate.now().toString("yyyy-MM-dd"),
            ArrayList(plan.meals.orEmpty().map { KIODietMeal(it.title) })
        )
        val uuid = plan.uuid
        if (plan.meals == null && uuid != null) ApiClient.plan(uuid, "dp", object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                Gson().fromJson(response?.data, KIODietPlan::class.java)?.takeIf { it.meals != null }?.let { initialize(it) }
            }
        })
    }

    // The foods logged last come first in the recent foods, each once (by name).
    fun addRecentFoods(foods: List<KIODietFood>) {
        val saved = DataManager.shared.getSavedString(RECENT_FOODS)?.let {
            runCatching { Gson().fromJson(it, Array<KIODietFood>::class.java).toList() }.getOrNull()
        }.orEmpty()
        DataManager.shared.saveString(Gson().toJson((foods.reversed() + saved).distinctBy { it.name }), RECENT_FOODS)
    }
}
