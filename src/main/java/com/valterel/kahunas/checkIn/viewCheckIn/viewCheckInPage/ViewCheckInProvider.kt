/*
 * Loads one check-in and passes its header and fields to a presenter that draws them as rows. On
 * construction it creates the presenter, observes the view model's current check-in, then requests
 * the full record from the Q&A or the regular check-in endpoint. The parsed reply, with photo and
 * video entries appended as extra fields, is written back to the view model, and the observer then
 * redraws the rows.
 */
package com.valterel.kahunas.checkIn.viewCheckIn.viewCheckInPage

import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson
import com.google.gson.JsonPrimitive

class ViewCheckInProvider(
    var controller: ViewCheckInFragment,
    var viewModel: ViewCheckInViewModel
) {
    private var presenter: ViewCheckInPresenter? = null
    init {
        // The presenter must exist before initTargets, because the observer registered there calls
        // it with the rows.
        presenter = ViewCheckInPresenter(controller)
        initTargets()
        loadData()
    }

    private fun initTargets() {
        // Header values are read once here, so the header row keeps the name, day and date held
        // before any API reply arrives.
        val name = viewModel.currentCheckIn.value?.checkin_name ?: ""
        val day = viewModel.currentCheckIn.value?.checkin_day ?: ""
        val date = viewModel.currentCheckIn.value?.date ?: ""
        // The first row carries the check-in header as "name|day|date"
        val header = "${name}|${day}|${date}"

        val initialItems = arrayListOf(
            KIOFormField(fieldValue = JsonPrimitive(header))
        )

        viewModel.currentCheckIn.observe(controller.viewLifecycleOwner) { checkIn ->
            presenter?.updateItems(ArrayList(initialItems + (checkIn?.fields ?: emptyList())))
        }
    }

    fun loadData() {
        // If the current check-in has no uuid, no request is sent.
        val checkInId = viewModel.currentCheckIn.value?.uuid ?: return
        val callback = object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Any parse failure is only logged, so the view model keeps its previous check-in.
                try {
                    var checkIn = Gson().fromJson(response?.data?.asJsonObject, KIOCheckIn::class.java)
                    // When the reply has no date, the date already held is kept.
                    checkIn.date = checkIn.date ?: viewModel.currentCheckIn.value?.date
                    if (response?.data?.asJsonObject?.has("photos") == true) {
                        val array = try {
                            // Thumbnails are used only when thumbPhotos is present and is a JSON
                            // array; a parse error leaves them null, but the Photos field is still
                            // added.
                            if (response?.data?.asJsonObject?.has("thumbPhotos") == true && response?.data?.asJsonObject?.get("thumbPhotos") != null && response?.data?.asJsonObject?.get("thumbPhotos")!!.isJsonArray) {
                                ArrayList(Gson().fromJson(response?.data?.asJsonObject?.getAsJsonArray("thumbPhotos"), Array<String>::class.java).asList())
                            } else { null }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            null
                        }
                        val photosElement = response?.data?.asJsonObject?.get("photos")
                        if (photosElement != null && !photosElement.isJsonNull) {
                            // If the parsed check-in has no fields list, the safe call drops the
                            // Photos entry.
                            checkIn.fields?.add(KIOFormField(
                                fieldValue = response?.data?.asJsonObject?.get("photos"),
                                fieldName = "Photos",
                                thunbPhotos = array
                            ))
                        }
                    }
                    if (response?.data?.asJsonObject?.has("videos") == true) {
                        val videosElement = response?.data?.asJsonObject?.get("videos")
                        if (videosElement != null && !videosElement.isJsonNull) {
                            checkIn.fields?.add(KIOFormField(
                                fieldValue = response?.data?.asJsonObject?.get("videos"),
                                fieldName = "Videos"
                            ))
                        }
                    }
                    viewModel.currentCheckIn.value = checkIn
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // Failure messages containing "found", in any letter case, are not shown to the
                // user.
                if (!(message ?: "").contains("found", true)) {
                    controller.activity?.showFailureMessage(message)
                }
            }
        }
        if (controller.isQna) {
            // The Q&A endpoint also needs a user uuid: the check-in's own, else the fragment's
            // current user, else an empty string.
            ApiClient.viewQnA(checkInId, viewModel.currentCheckIn.value?.user_uuid ?: controller.currentUser?.uuid ?: "", callback)
        } else { ApiClient.viewCheckIn(checkInId, callback) }
    }
}
