package com.valterel.kahunas.supportingFiles.model

/**
 * The "otherdetails" block the old API adds to daily weight answers.
 */
data class KIODailyWeightDetails(
    val start_weight: String? = null,
    val current_weight: String? = null,
    val weight_unit: String? = null
)
