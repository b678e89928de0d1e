package com.valterel.kahunas.supportingFiles.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One answered field of a check-in: a text value or a list of attachment URLs.
 */
class KIOFormField(
    @SerializedName("value") val fieldValue: JsonElement? = null,
    @SerializedName("label") val fieldName: String? = null,
    @SerializedName("thumbPhotos") val thunbPhotos: ArrayList<String>? = null,
    val highlight: Int? = null,
    // The question's kind on a form ("text", "number", "radio", "weight") and a radio's options.
    val type: String? = null,
    val options: ArrayList<String>? = null
) {
    val value: JsonElement? get() = fieldValue
    val label: String? get() = fieldName
    val attachmentsThumb: ArrayList<String>? get() = thunbPhotos

    val stringValue: String? get() = fieldValue?.takeIf { it.isJsonPrimitive }?.asString

    val arrayValue: ArrayList<String>? get() =
        fieldValue?.takeIf { it.isJsonArray }?.asJsonArray?.mapTo(ArrayList()) { it.asString }
}
