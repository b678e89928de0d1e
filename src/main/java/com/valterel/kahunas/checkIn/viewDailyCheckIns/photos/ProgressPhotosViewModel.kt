package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser

/**
 * The user whose progress photos are shown.
 */
class ProgressPhotosViewModel : ViewModel() {
    val currentUser = MutableLiveData<KIOUser?>()
}
