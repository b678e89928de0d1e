package com.valterel.kahunas.diet.dietPlan

import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietLogDay
import com.valterel.kahunas.supportingFiles.model.KIODietMeal
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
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

    fun initialize(plan: KIODietPlan) {
        currentDietPlan = plan
        currentLogDay = KIODietLogDay(
            LocalDate.now().toString("yyyy-MM-dd"),
            ArrayList(plan.meals.orEmpty().map { KIODietMeal(it.title) })
        )
    }

    // The foods logged last come first in the recent foods, each once (by name).
    fun addRecentFoods(foods: List<KIODietFood>) {
        val saved = DataManager.shared.getSavedString(RECENT_FOODS)?.let {
            runCatching { Gson().fromJson(it, Array<KIODietFood>::class.java).toList() }.getOrNull()
        }.orEmpty()
        DataManager.shared.saveString(Gson().toJson((foods.reversed() + saved).distinctBy { it.name }), RECENT_FOODS)
    }
}
