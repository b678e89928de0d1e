/*
 * Holds the supplement plan on screen as LiveData; it has no value until something sets one.
 */
package com.valterel.kahunas.supplement

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan

class ViewSupplementPlanViewModel : ViewModel() {
    val currentPlan: MutableLiveData<KIOSupplementPlan> = MutableLiveData()
}
