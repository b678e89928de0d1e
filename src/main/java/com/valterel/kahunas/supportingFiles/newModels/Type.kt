/*
 * A numeric id paired with a name, both nullable.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class Type(
    val id: Int? = null,
    val name: String? = null
)
