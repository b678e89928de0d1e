package com.valterel.kahunas.supportingFiles.model

data class KIOCheckInForm(
    val uuid: String? = null,
    val user_name: String? = null
)
