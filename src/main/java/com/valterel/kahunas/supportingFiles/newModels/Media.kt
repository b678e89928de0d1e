/*
 * Plain data class of media metadata where every field defaults to null, and user_uuid alone is
 * typed Any? rather than String?.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class Media(
    val created_at: String? = null,
    val file_name: String? = null,
    val file_type: Int? = null,
    val file_url: String? = null,
    val mobile_file_url: String? = null,
    val parent_type: Int? = null,
    val parent_uuid: String? = null,
    val source: String? = null,
    val user_uuid: Any? = null,
    val uuid: String? = null
)
