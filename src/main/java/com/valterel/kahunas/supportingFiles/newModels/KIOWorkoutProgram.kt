/*
 * Describes a workout program as a value whose read-only fields are all optional.
 */
package com.valterel.kahunas.supportingFiles.newModels

/**
 * Generated equality compares all nine fields, including both timestamps.
 */
data class KIOWorkoutProgram(
	val created_at: String? = null,
	val days: Int? = null,
	val media: List<Media>? = null,
	val tags: List<String>? = null,
	val title: String? = null,
	val type: Type? = null,
	val updated_at: String? = null,
	val user_uuid: String? = null,
	val uuid: String? = null
)
