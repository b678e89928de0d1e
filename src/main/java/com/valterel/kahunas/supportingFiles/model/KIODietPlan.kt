package com.valterel.kahunas.supportingFiles.model

import android.view.View
import android.widget.TextView

/**
 * settings lists the macros the plan shows: "calories", "protein", "carbs", "fats"; meals are the
 * plan's meals with their foods.
 */
class KIODietPlan(
    uuid: String? = null,
    var planName: String? = null,
    var type: String? = null,
    var settings: ArrayList<String>? = null,
    var meals: ArrayList<KIODietMeal>? = null
) : KIOPlan(uuid = uuid, title = planName) {

    // Shows the views of the macros in settings and hides the others; null settings change none.
    fun updateMacrosVisibility(title: View?, calories: TextView?, protein: TextView?, fat: TextView?, carbs: TextView?) {
        val shown = settings ?: return
        calories?.visibility = if (shown.contains("calories")) View.VISIBLE else View.GONE
        protein?.visibility = if (shown.contains("protein")) View.VISIBLE else View.GONE
        carbs?.visibility = if (shown.contains("carbs")) View.VISIBLE else View.GONE
        fat?.visibility = if (shown.contains("fats")) View.VISIBLE else View.GONE
    }
}
