package com.valterel.kahunas.supportingFiles.model

/**
 * Paging of the old API's lists.
 */
data class KIOPagination(
    val currentpage: Int? = null,
    val nextpage: Int? = null,
    val totalpages: Int? = null
)
