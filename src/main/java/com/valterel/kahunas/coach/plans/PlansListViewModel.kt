package com.valterel.kahunas.coach.plans

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem
import com.valterel.kahunas.uiUtils.Section

class PlansListViewModel : ViewModel() {

    var type: Section? = null
    var addToList = false
    var assignToUser: KIOUser? = null

    var array = MutableLiveData<ArrayList<KIOPlan>>()

    // The Vault section lists vault items instead of plans; folders holds the opened folders,
    // innermost last.
    var vaultItems = MutableLiveData<ArrayList<KIOVaultItem>>()
    val folders = arrayListOf<KIOVaultItem>()
}
