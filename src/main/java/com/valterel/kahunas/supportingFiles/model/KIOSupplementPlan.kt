/*
 * Old-API supplement plan; planName also becomes the inherited title, and each supplement detail
 * holds one supplement's dosage, timing and notes.
 */
package com.valterel.kahunas.supportingFiles.model

class KIOSupplementPlan(
    uuid: String? = null,
    var planName: String? = null,
    var type: String? = null,
    var additional_notes: String? = null,
    var supplement_details: ArrayList<KIOSupplementDetail>? = null
) : KIOPlan(uuid = uuid, title = planName)

data class KIOSupplementDetail(
    val name: String? = null,
    val dosage: String? = null,
    val timing: String? = null,
    val notes: String? = null
)
