package com.valterel.kahunas.checkIn.fillCheckIn

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.DataManager

/**
 * The check-in form being filled. Its draft is kept in saved strings (the client home reads them
 * to offer resuming it).
 */
class FillCheckInViewModel : ViewModel() {

    companion object {
        const val currentCheckInKey = "FillCheckIn.currentCheckIn"
        const val dateCheckInKey = "FillCheckIn.dateCheckIn"

        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentCheckInKey)
            DataManager.shared.deleteSavedString(dateCheckInKey)
        }
    }
}
