/*
 * Holds the state that ViewWorkoutPlanFragment fills in and passes to its provider: the plan uuid,
 * the user, saved and assigned plan lists, and paging counters. The counters start at page 1 with
 * 12 items per page. The current plan is exposed as LiveData.
 */
package com.valterel.kahunas.workout.newFrags.viewWorkoutPlan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.newModels.AssignedProgram
import com.valterel.kahunas.supportingFiles.newModels.KIOSavedWorkoutPlans

import java.util.ArrayList

class ViewWorkoutPlanViewModel : ViewModel() {
    var currentPlanUUID: String? = null
    var currentUser: KIOUser? = null
    var savedWorkoutPlans: KIOSavedWorkoutPlans? = null
    var currentPage: Int? = 1
    var nextPage: Int? = 1
    var currentPlan: MutableLiveData<Any> = MutableLiveData()
    var newPlanUUID: String? = null
    var replaceUUID: Boolean = false
    var planType: Int? = null
    var itemsPerPage: Int = 12
    var plansListNew: ArrayList<AssignedProgram>? = null
}
