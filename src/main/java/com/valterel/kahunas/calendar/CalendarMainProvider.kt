/*
 * Fetches the calendar's event types and events and stores them in the shared view model.
 * Constructing a provider registers it as the static instance and fires both requests at once;
 * they are independent, so either may answer first.
 */
package com.valterel.kahunas.calendar

import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEventType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

/**
 * Loads the event types and the shown user's events into the calendar's view model.
 */
class CalendarMainProvider(var controller: CalendarMainFragment, var viewModel: CalendarMainViewModel) {

    init {
        instance = this
        refreshAllData()
    }

    companion object {
        var instance: CalendarMainProvider? = null
    }

    fun refreshAllData() {
        ApiClient.eventTypes(object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Missing data leaves eventTypes null.
                viewModel.eventTypes = Gson().fromJson(response?.data, Array<KIOCalendarEventType>::class.java)?.toList()
            }
        })
        ApiClient.events(viewModel.currentUser?.uuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // sortedBy is stable, and events without an event_start, if any, come first;
                // missing data posts an empty list, which clears the rows.
                viewModel.events.value = Gson().fromJson(response?.data, Array<KIOCalendarEvent>::class.java)
                    ?.sortedBy { it.event_start } ?: emptyList()
            }

            // Only the events request shows failures, through the fragment's activity while it has
            // one.
            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                controller.activity?.showFailureMessage(message)
            }
        })
    }
}
