package com.valterel.kahunas.checkIn.dailyCheckIn

import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.supportingFiles.DataManager

/**
 * The daily check-in being filled. Its draft is kept in a saved string.
 */
class FillDailyCheckInViewModel : FillCheckInViewModel() {

    companion object {
        const val currentCheckInKey = "FillDailyCheckIn.currentCheckIn"

        fun clearScreenCache() {
            DataManager.shared.deleteSavedString(currentCheckInKey)
        }
    }

    override val draftKey: String get() = currentCheckInKey
    override val draftDateKey: String? get() = null
}
