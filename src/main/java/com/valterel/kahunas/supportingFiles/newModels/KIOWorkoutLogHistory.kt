/*
 * Holds one workout log history entry as a flat record of nullable identifiers and names.
 */
package com.valterel.kahunas.supportingFiles.newModels

/**
 * Every field defaults to null and is read-only.
 */
data class KIOWorkoutLogHistory(
        val logid: String ?= null,
        val user_uuid : String ?= null,
        val workout_uuid : String ?= null,
        val workout_name : String ?= null,
        val plan_uuid : String ?= null,
        val workoutplan_name : String ?= null,
        val created_at : String ?= null
)
