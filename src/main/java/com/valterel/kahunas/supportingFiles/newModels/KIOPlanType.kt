package com.valterel.kahunas.supportingFiles.newModels

/**
 * Workout program types; value is the id of the program's Type.
 */
enum class KIOPlanType(val value: Int) {
    Detailed(1),
    Simple(2),
    PDF(3)
}
