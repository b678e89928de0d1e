package com.valterel.kahunas.coach.clientView.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser

class ViewClientViewModel : ViewModel() {
    // The client the coach looks at.
    val currentUser = MutableLiveData<KIOUser>()
}
