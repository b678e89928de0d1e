/*
 * A tag's uuid and name, both nullable strings.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class Tag(
    val uuid: String? = null,
    val name: String? = null
)
