/*
 * Plain data holder whose every field is nullable and defaults to null, so an Achievement can be
 * built from any subset of values, or from none.
 */
package com.valterel.kahunas.supportingFiles.newModels

/**
 * time_period is typed Any?, so readers must check its runtime type before using it.
 */
data class Achievement(
    val bodyweight: Int? = null,
    val heart_rate: String? = null,
    val id: Int? = null,
    val is_logged: Int? = null,
    val kcal: String? = null,
    val log_time : Int? = null,
    val reps: String? = null,
    val rir: String? = null,
    val rpe_rating: String? = null,
    val sets: Int? = null,
    val time_period: Any? = null,
    val total_volume: Int? = null,
    val type : String? = null,
    val weight: Float? = null,
    val weight_unit: Int? = null,
    val distance: Int? = null,
    val distance_unit: String? = null
)
