package com.valterel.kahunas.checkIn.dailyCheckIn

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.DataManager

/**
 * The daily check-in being filled. Its draft is kept in a saved string.
 */
class FillDailyCheckInViewModel : ViewModel() {

    companion object {
        const val currentCheckInKey = "FillDailyCheckIn.currentCheckIn"

        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentCheckInKey)
        }
    }
}
