/*
 * Title, description and optional image resource id, shown together.
 */
package com.valterel.kahunas.supportingFiles.model

data class UpgradeCompleteModel(
    val title: String,
    val description: String,
    val image: Int?
)
