/*
 * One page of workout programs with its pagination; both nullable.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class KIOPrograms(
    val workout_plan: List<KIOWorkoutProgram>? = null,
    val pagination: KIOPaginationNew? = null
)
