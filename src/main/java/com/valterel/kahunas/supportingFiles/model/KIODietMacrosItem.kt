package com.valterel.kahunas.supportingFiles.model

/**
 * A row with macros (per food, meal or day).
 */
open class KIODietMacrosItem(
    var itemTitle: String? = null,
    var calories: String? = null,
    var protein: String? = null,
    var carbohydrate: String? = null,
    var fat: String? = null
)
