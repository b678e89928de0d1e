/*
 * One page of saved workouts; gettingTitlesList gives one title per entry, "" for a null entry or
 * title, and an empty list when workouts is null.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class KIOSavedWorkoutPlans(
    val workouts: ArrayList<SavedWorkout?>? = null,
    val pagination: KIOPaginationNew? = null
) {
    fun gettingTitlesList(): ArrayList<String> = ArrayList(workouts?.map { it?.title ?: "" } ?: emptyList())
}
