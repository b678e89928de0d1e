package com.valterel.kahunas.supportingFiles.newModels

/**
 * How one exercise is logged; value is the server's exercise_type code.
 */
enum class KIOSingleExerciseType(val value: Int) {
    SetsReps(1),
    Reps(2),
    Kcal(3),
    Time(4),
    Distance(5)
}
