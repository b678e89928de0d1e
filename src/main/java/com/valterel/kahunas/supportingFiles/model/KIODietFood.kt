package com.valterel.kahunas.supportingFiles.model

/**
 * A food found by the food search. The server names the food "name"; the macros row shows
 * itemTitle, so fixMacros() fills it in, with missing macros shown as "0".
 */
class KIODietFood(
    var name: String? = null,
    var serving_description: String? = null,
    var added_type: String? = null,
    var amount: String? = null
) : KIODietMacrosItem() {

    fun selectedAmount(): String? = amount

    fun fixMacros() {
        itemTitle = itemTitle ?: name
        calories = calories ?: "0"
        protein = protein ?: "0"
        carbohydrate = carbohydrate ?: "0"
        fat = fat ?: "0"
    }
}
