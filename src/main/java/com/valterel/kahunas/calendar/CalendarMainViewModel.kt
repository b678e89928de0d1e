package com.valterel.kahunas.calendar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEventType
import com.valterel.kahunas.supportingFiles.model.KIOUser

class CalendarMainViewModel : ViewModel() {

    // The user whose calendar is shown; null shows the signed-in user's own.
    var currentUser: KIOUser? = null
    var eventTypes: List<KIOCalendarEventType>? = null
    val events = MutableLiveData<List<KIOCalendarEvent>>()

    init {
        // The event editor reads the types of the calendar created last.
        instance = this
    }

    companion object {
        var instance: CalendarMainViewModel? = null
        // Joda pattern of the times the calendars show.
        var currentTimeFormat = "HH:mm"
    }
}
