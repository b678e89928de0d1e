package com.valterel.kahunas.supportingFiles.model

/**
 * A plan of the old API; the diet, supplement and workout plans extend it.
 */
open class KIOPlan(
    var uuid: String? = null,
    var title: String? = null,
    var tags: List<String>? = null,
    var attachments: List<KIOAttachment>? = null,
    var status: String? = null,
    var created_on: String? = null
) {
    // The id the old API assigns a plan by.
    val planId: String? get() = uuid
}
