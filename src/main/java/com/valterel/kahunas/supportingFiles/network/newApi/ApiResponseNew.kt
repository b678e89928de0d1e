/*
 * Wraps each v1 API response: every field may be null and can default, except updated_token, which
 * Kotlin callers must always pass; data stays raw JSON for callers to parse.
 */
package com.valterel.kahunas.supportingFiles.network.newApi

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Common response wrapper returned by the v1 API.
 */
data class ApiResponseNew(
        val code: Int? = null,
        val data: JsonElement? = null,
        val errors: List<Any>? = null,
        val message: String? = null,
        val status: Int? = null,
        val success: Boolean? = null,

        @SerializedName("updated_token")
        val updated_token: String?,
) {
        /**
         * Reads code through unchanged, so it is null whenever code is.
         */
        val responseCode get() = code
}
