/*
 * Holds one exercise record in which every field is nullable and defaults to null, so a partly
 * filled source still builds an instance. Its single method maps the record onto a WorkoutExercise
 * by copying fields across and widening rest_period from Int to Long, so for example 90 becomes
 * 90L.
 */
package com.valterel.kahunas.supportingFiles.newModels

import com.valterel.kahunas.supportingFiles.DataManager

/**
 * Equality, hashing and copy cover every constructor property. However, id, updated_at, is_admin
 * and total are not carried into WorkoutExercise, so two records that differ only in those fields
 * give equal-looking conversions.
 */
data class KIOExercise(
    val id: Int? = null,
    val uuid: String? = null,
    val title: String? = null,
    val sets: String? = null,
    val reps: String? = null,
    val rir: String? = null,
    val rpe_rating: String? = null,
    val intensity: String? = null,
    val rest_period: Int? = null,
    val notes: String? = null,
    val type: Int? = null,
    val exercise_type:Int?=null,
    val tempo: String? = null,
    val kcal: String? = null,
    val heart_rate: String? = null,
    val distance: String? = null,
    val distance_unit: String? = null,
    val time_period: Int? = null,
    val created_at: String? = null,
    val updated_at: String? = null,
    val is_admin: Int? = null,
    val tags: List<String>? = null,
    val media: List<Media>? = null,
    val bodypart: List<Bodypart>? = null,
    val total: Int? = null) {
    /**
     * WorkoutExercise.id stays null, and uuid fills both exercise_uuid and uuid. The title fills
     * both exercise_name and name. A null rest_period or time_period stays null. weightUnit is
     * read from DataManager.shared on each call.
     */
    fun exerciseToWorkoutExercise(): WorkoutExercise =
        WorkoutExercise(
        bodypart = bodypart,
        created_at = created_at,
        distance = distance,
        distance_unit = distance_unit,
        exercise_name = title,
        exercise_type = exercise_type,
        exercise_uuid = uuid,
        media = media,
        heart_rate = heart_rate,
        intensity = intensity,
        kcal = kcal,
        notes = notes,
        reps = reps,
        rest_period = rest_period?.toLong(),
        rir = rir,
        rpe_rating = rpe_rating,
        sets = sets,
        tags = tags,
        tempo = tempo,
        type =type,
        id = null,
        uuid = uuid,
        name = title,
        weightUnit = DataManager.shared.weightUnit,
        time_period = time_period
    )
}
