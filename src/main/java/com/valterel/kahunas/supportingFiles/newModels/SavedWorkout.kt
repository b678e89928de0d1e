/*
 * A saved workout's uuid and title, both nullable.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class SavedWorkout(
    val uuid: String? = null,
    val title: String? = null
)
