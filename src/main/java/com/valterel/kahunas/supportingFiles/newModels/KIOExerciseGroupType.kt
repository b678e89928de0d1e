package com.valterel.kahunas.supportingFiles.newModels

/**
 * The group_type of a logged workout item.
 */
enum class KIOExerciseGroupType(val value: Int) {
    Normal(1),
    SuperSet(2),
    Circuit(3)
}
