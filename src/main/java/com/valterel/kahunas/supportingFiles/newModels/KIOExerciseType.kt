package com.valterel.kahunas.supportingFiles.newModels

/**
 * The section of a workout day an exercise list belongs to.
 */
enum class KIOExerciseType(val value: Int) {
    WARMUP(1),
    WORKOUT(2),
    COOLDOWN(3)
}
