package com.valterel.kahunas.supportingFiles.newModels

data class KIOWorkoutPlanNew(
    val workout_plan: WorkoutPlan? = null,
    val default_weight_unit: Int? = null
) {
    // The unit comes beside the plan in the response; the plan carries it on to the log screen.
    fun setDefaultWeightUnit() {
        workout_plan?.default_weight_unit = default_weight_unit
    }
}
