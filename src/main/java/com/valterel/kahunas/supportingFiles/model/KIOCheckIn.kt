/*
 * Holds one check-in as the API sends it, with its answered form fields.
 */
package com.valterel.kahunas.supportingFiles.model

data class KIOCheckIn(
    val uuid: String? = null,
    val user_uuid: String? = null,
    val checkin_name: String? = null,
    val checkin_day: String? = null,
    var date: String? = null,
    val fields: ArrayList<KIOFormField>? = null
)
