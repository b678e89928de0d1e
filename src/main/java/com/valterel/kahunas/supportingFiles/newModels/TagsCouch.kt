/*
 * One page of tag names as plain strings, with its pagination.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class TagsCouch(
    val tags: List<String>? = null,
    val pagination: KIOPaginationNew? = null
)
