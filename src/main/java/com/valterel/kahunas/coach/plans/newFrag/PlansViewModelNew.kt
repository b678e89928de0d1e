/*
 * Keeps the plans screen's state in a ViewModel, so it survives configuration changes: the
 * section, user and calendar flag copied from the fragment's arguments, separate pagination for
 * normal and search listings, a load-more switch and a LiveData item list.
 */
package com.valterel.kahunas.coach.plans.newFrag

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.newModels.KIOPaginationNew
import com.valterel.kahunas.uiUtils.Section

class PlansViewModelNew : ViewModel() {

    var type: Section? = null
    var assignToUser: KIOUser? = null
    var calendarEvent: Boolean? = null


    var pagination: KIOPaginationNew? = null
    var searchPagination: KIOPaginationNew? = null
    var loadMoreEnabled = true

    var array = MutableLiveData<ArrayList<Any>>()
}
