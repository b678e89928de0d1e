/*
 * Holds the event editor's state: observable slots for the event being edited and the chosen
 * client and workout plan, beside plain fields for the picked start and end.
 */
package com.valterel.kahunas.calendar.editEvent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan

class EditCalendarEventViewModel : ViewModel() {
    val currentEvent = MutableLiveData<KIOCalendarEvent?>()
    val selectedUser = MutableLiveData<KIOUser?>()
    val selectedWorkout = MutableLiveData<KIOWorkoutPlan?>()

    // The start and end picked so far ("yyyy-MM-dd HH:mm:ss").
    var startDate: String? = null
    var endDate: String? = null
}
