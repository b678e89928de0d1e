/*
 * Groups the assigned programs with a goal title and its countdown text, each nullable.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class KIOAssignedProgram(
    val assigned_program: ArrayList<AssignedProgram>? = null,
    val goal_countdown: String? = null,
    val goal_title: String? = null
)
