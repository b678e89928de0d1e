/*
 * Reuses the generic check-in fill screen for the daily habits form by overriding its hooks. The
 * form uuid comes from the signed-in user's habit_form_id instead of the fragment arguments.
 * Submission goes to the daily endpoint, and the draft lives under its own key with no start date.
 * The photo button is hidden.
 */
package com.valterel.kahunas.checkIn.dailyCheckIn

import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInFragment
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper

/**
 * Fills today's habits form of the signed-in client (its habit_form_id), kept as a draft like a
 * check-in.
 */
class FillDailyCheckInFragment : FillCheckInFragment() {

    override fun createViewModel(): FillCheckInViewModel =
        ViewModelProvider(this).get(FillDailyCheckInViewModel::class.java)

    override fun formToFill(): KIOCheckInForm? =
        DataManager.shared.currentUser?.let { KIOCheckInForm(uuid = it.habit_form_id, user_name = "Daily check-in") }

    override fun submit(fields: String, callback: ApiHelper.ApiRequestCallback) =
        ApiClient.submitDailyCheckIn(viewModel.checkInForm.value?.uuid ?: "", fields, callback)

    override fun clearDraft() = FillDailyCheckInViewModel.clearScreenCache()

    /**
     * The base screen reads this flag to hide the add-photos button.
     */
    override val takesPhotos = false
}
