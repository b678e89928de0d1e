/*
 * Gson-mapped envelope for server replies, carrying status, message, a raw JSON data payload and
 * optional extras such as pagination, weight details and a refreshed token. getCode reads an
 * integer id out of the payload and falls back to status.
 */
package com.valterel.kahunas.supportingFiles.network

import com.valterel.kahunas.supportingFiles.model.KIODailyWeightDetails
import com.valterel.kahunas.supportingFiles.model.KIOPagination
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ApiResponse(
    val document_attached: String?,
    val date: String?,
    val socket_id: String?,
    val settings: ArrayList<String>?,
    val reciver: JsonObject?,
    @SerializedName("otherdetails") var otherWeightDetails: KIODailyWeightDetails? = null,
    val pagination: KIOPagination?,
    @SerializedName("status") val status: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: JsonElement?,
    @SerializedName("success") val success: Boolean?,
    val errors: List<Any>?,
    val code: Int?,
    val updated_token: String?
) {

    // Returns the "id" inside data when present, otherwise the status
    @JvmName("getCode_2")
    fun getCode(): Int {
        return try {
            if (data != null) {
                // Only object payloads are searched. For example, data {"id":7} with status 1
                // yields 7, while an array payload yields the status.
                if (data.isJsonObject && data.asJsonObject.has("id")) {
                    return data.asJsonObject["id"].asInt
                }
            }
            status
        } catch (e: Exception) {
            // asInt throws on a non-numeric id such as a word or a JSON null, and the status is
            // returned instead.
            e.printStackTrace()
            status
        }
    }
}
