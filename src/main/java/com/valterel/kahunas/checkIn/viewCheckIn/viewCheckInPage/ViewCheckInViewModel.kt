package com.valterel.kahunas.checkIn.viewCheckIn.viewCheckInPage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn

/**
 * The check-in one page shows: first as passed in, then as fetched.
 */
class ViewCheckInViewModel : ViewModel() {
    val currentCheckIn = MutableLiveData<KIOCheckIn?>()
}
