package com.valterel.kahunas.supportingFiles.newModels

import com.valterel.kahunas.supportingFiles.DataManager

/**
 * Every field defaults to null, so partial records can be built; only weight_unit can change
 * afterwards.
 */
data class LoggedData(
    val  bodyweight: Int? = null,
    val  heart_rate: String? = null,
    val  is_logged:  Int? = null,
    val  kcal: String? = null,
    val  log_time: Int? = null,
    val  reps: String? = null,
    val  rir:  String? = null,
    val  rpe_rating: String? = null,
    val  sets: Int? = null,
    val  time_period: Any? = null,
    val  weight: Float? = null,
    var weight_unit: Int? = null,
    val distance: String? = null,
    val distance_unit: String? = null,
    val rpe: String? = null,
    ) {
    // Same codes as WorkoutExercise.convertUnit: 0 kg, 1 lbs, else the app setting or "kg".
    fun convertUnit(): String = when (weight_unit) {
        0 -> "kg"
        1 -> "lbs"
        else -> DataManager.shared.getWeightUnit() ?: "kg"
    }

    // As a logged workout's volume sum reads a set: completed once logged, its volume weight x
    // reps (null when either is missing or not a number).
    val isSetCompleted: Boolean get() = is_logged == 1
    val volume: String? get() = reps?.toDoubleOrNull()?.let { reps -> weight?.let { (it * reps).toString() } }
}
