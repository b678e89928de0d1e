package com.valterel.kahunas.supportingFiles.newModels

import com.valterel.kahunas.supportingFiles.DataManager

/**
 * Every field is nullable and defaults to null, so an instance can be built from partial data.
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
     * The catalogue id becomes exerciseId while WorkoutExercise.id stays null, and uuid fills both
     * wId and uuid. The title fills both exerciseTitle and exerciseName. A null rest_period or
     * time_period stays null. weightUnit is read from DataManager.shared on each call. Every call
     * builds new empty lists and logged-exercise objects, so results never share mutable state.
     */
    fun exerciseToWorkoutExercise(): WorkoutExercise =
        WorkoutExercise(
        bodypart = bodypart,
        preVideo = null,
        createdAt = created_at,
        distance = distance,
        distanceUnit = distance_unit,
        exerciseTitle = title,
        exerciseType = exercise_type,
        wId = uuid,
        media = media,
        sImage = null,
        heartRate = heart_rate,
        exerciseId = id,
        intensity = intensity,
        kcal = kcal,
        notes = notes,
        reps = reps,
        rest = rest_period?.toLong(),
        rir = rir,
        rpeRating = rpe_rating,
        sets = sets,
        tags = tags,
        tempo = tempo,
        type =type,
        id = null,
        uuid = uuid,
        exerciseName = title,
        weight = null,
        weightUnit = DataManager.shared.weightUnit,
        timePeriod = time_period?.toString(),
        prevValues = ArrayList<Person>(),
        loggedExercise = LoggedExercise(),
        currEx = LoggedExercise(),
        prevEx = LoggedExercise(),
        loggedExerciseWorkout = LoggedExerciseWorkout(),
        linkedExercises = ArrayList<WorkoutExercise>(),
        isRepsChanged = 0,
        personalHistoryExpand = ArrayList<PersonalHistoryExpand>()
    )
}
