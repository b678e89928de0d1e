/*
 * Diet plan types, each with the string code kept in value.
 */
package com.valterel.kahunas.supportingFiles.model

enum class KIODietPlanType(val value: String) {
    Full("1"),
    MacrosOnly("2"),
    TotalForDay("3"),
    Documents("4")
}
