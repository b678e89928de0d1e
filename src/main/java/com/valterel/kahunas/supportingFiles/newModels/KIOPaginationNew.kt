/*
 * Where a paged list stands: current page, page size and next page, each nullable.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class KIOPaginationNew(
    val current_page: Int? = null,
    val per_page: Int? = null,
    val next_page: Int? = null
)
