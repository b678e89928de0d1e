package com.valterel.kahunas.supportingFiles.model

import org.joda.time.DateTime

/**
 * A logged workout of the old API.
 */
data class KIOLoggedWorkout(
    val id: String? = null,
    val uuid: String? = null,
    val totalWeight: String? = null,
    var total_time: String? = null,
    var difficulty_level: String? = null,
    var day_title: String? = null,
    var workout_title: String? = null,
    var workout_form_uuid: String? = null,
    var exercises_list: List<KIOLoggedExercise>? = null,
    var created_on: String? = null,
    val date: DateTime? = null
)
