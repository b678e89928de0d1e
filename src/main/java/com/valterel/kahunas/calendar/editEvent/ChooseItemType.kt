/*
 * Selects whether the chooser dialog lists clients or workout plans.
 */
package com.valterel.kahunas.calendar.editEvent

enum class ChooseItemType {
    Client,
    WorkoutPlan
}
