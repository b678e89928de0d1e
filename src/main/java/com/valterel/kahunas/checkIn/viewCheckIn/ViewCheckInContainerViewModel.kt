package com.valterel.kahunas.checkIn.viewCheckIn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser

/**
 * The check-in opened, its user and the user's check-ins the pager swipes through.
 */
class ViewCheckInContainerViewModel : ViewModel() {
    val currentCheckIn = MutableLiveData<KIOCheckIn?>()
    val currentUser = MutableLiveData<KIOUser?>()
    val checkIns = MutableLiveData<ArrayList<KIOCheckIn>?>()
    private var qna = false

    fun setQnA(isQnA: Boolean) {
        qna = isQnA
    }

    fun isQnA(): Boolean = qna
}
