/*
 * Old-API workout plan, passing uuid and title up to KIOPlan and adding type fields.
 */
package com.valterel.kahunas.supportingFiles.model

class KIOWorkoutPlan(
    uuid: String? = null,
    title: String? = null,
    var type: String? = null,
    var workout_plans_simple: String? = null,
    var introduction_text: String? = null
) : KIOPlan(uuid = uuid, title = title)
