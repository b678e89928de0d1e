/*
 * Holds one logged exercise with its notes and sets, and each set keeps reps, weight and unit as
 * strings.
 */
package com.valterel.kahunas.supportingFiles.model

data class KIOLoggedExercise(
    val exercise: KIOExercise = KIOExercise(),
    val notes: String? = null,
    val workout_data: List<KIOLoggedSet>? = null,
    val created_on: String? = null
)

data class KIOLoggedSet(
    val reps: String? = null,
    val weight: String? = null,
    val weight_unit: String? = null,
    val bodyweight: String? = null
)
