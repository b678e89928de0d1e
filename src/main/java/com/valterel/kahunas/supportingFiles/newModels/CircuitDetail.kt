/*
 * Data holder whose fields all default to null; rest_period is an Int but rounds is a String.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class CircuitDetail(
    val notes: String? = null,
    val rest_period: Int? = null,
    val rounds: String? = null,
    val tags: List<Tag>? = null,
    val title: String? = null,
    val uuid: String? = null
)
