/*
 * One page of exercises with its pagination; either may be null.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class KIOExercisesNew(
    val exercises: List<KIOExercise>? = null,
    val pagination: KIOPaginationNew? = null
)
