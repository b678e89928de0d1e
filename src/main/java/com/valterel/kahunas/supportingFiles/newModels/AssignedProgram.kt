/*
 * Holds an optional title and uuid, plus a mutable showProgress flag that starts false.
 */
package com.valterel.kahunas.supportingFiles.newModels

data class AssignedProgram(val title: String? = null,
    val uuid: String? = null,
    var showProgress: Boolean = false
)
