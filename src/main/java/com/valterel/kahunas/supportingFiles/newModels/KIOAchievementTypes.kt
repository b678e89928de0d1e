/*
 * Names six achievement kinds, each carrying the lowercase string held in value.
 */
package com.valterel.kahunas.supportingFiles.newModels

enum class KIOAchievementTypes(var value: String) {
    MAX_KCAL("max_kcal"),
    MAX_SET_VOLUME("max_set_volume"),
    MAX_WEIGHT("max_weight"),
    MAX_REPS("max_reps"),
    MAX_DISTANCE("max_distance"),
    MAX_TIME("max_time")
}
