package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.diet.dietPlan.KIONutritionLogManager

/**
 * A meal of a diet plan or of a logged day, with the foods in it.
 */
class KIODietMeal(
    var title: String? = null,
    var foods: ArrayList<KIODietFood>? = null
) {
    // Logs the food in this meal; it becomes a recent food.
    fun addFood(food: KIODietFood) = addFoods(arrayListOf(food))

    fun addFoods(newFoods: ArrayList<KIODietFood>) {
        foods = ArrayList(foods.orEmpty() + newFoods)
        KIONutritionLogManager.shared.addRecentFoods(newFoods)
    }
}
