/*
 * Holds the user and their assigned programs, both null until another class sets them.
 */
package com.valterel.kahunas.workout.newFrags.alternatePlans

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.newModels.AssignedProgram

class AlternateWorkoutPlansViewModelNew : ViewModel() {
    var currentUser: KIOUser? = null
    var plansListNew: ArrayList<AssignedProgram>? = null
}
