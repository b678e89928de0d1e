/*
 * Pairs a body part name with its volume, both optional strings.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class Bodypart(
    val body_part_name: String? = null,
    val body_volume: String? = null
)
