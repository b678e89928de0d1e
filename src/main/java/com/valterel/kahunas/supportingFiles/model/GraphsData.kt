package com.valterel.kahunas.supportingFiles.model

/**
 * One point of an exercise history chart: value in the unit label, at date "yyyy-MM-dd HH:mm:ss".
 */
data class GraphsData(
    val label: String? = null,
    val value: String? = null,
    val date: String? = null
)
