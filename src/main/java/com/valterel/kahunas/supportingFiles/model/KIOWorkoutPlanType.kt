package com.valterel.kahunas.supportingFiles.model

import com.valterel.kahunas.supportingFiles.newModels.KIOPlanType

/**
 * Workout plan types of the old API, as strings of the same ids as KIOPlanType.
 */
enum class KIOWorkoutPlanType(val value: String) {
    Simple(KIOPlanType.Simple.value.toString()),
    Detailed(KIOPlanType.Detailed.value.toString()),
    Documents(KIOPlanType.PDF.value.toString())
}
