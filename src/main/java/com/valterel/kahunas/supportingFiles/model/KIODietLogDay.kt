package com.valterel.kahunas.supportingFiles.model

/**
 * One day of the client's nutrition log (date "yyyy-MM-dd").
 */
class KIODietLogDay(
    var date: String? = null,
    var meals: ArrayList<KIODietMeal>? = null
)
