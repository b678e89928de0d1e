package com.valterel.kahunas.checkIn.viewDailyCheckIns

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser

/**
 * The user whose daily progress is shown.
 */
class ViewDailyCheckInsViewModel : ViewModel() {
    val currentUser = MutableLiveData<KIOUser?>()
}
