package com.valterel.kahunas.supportingFiles.model

/**
 * A check-in form to fill; as a draft, fields hold the answers given so far.
 */
data class KIOCheckInForm(
    val uuid: String? = null,
    val user_name: String? = null,
    val title: String? = null,
    val fields: ArrayList<KIOFormField>? = null
)
