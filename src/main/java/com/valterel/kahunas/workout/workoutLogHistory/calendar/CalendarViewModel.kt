/*
 * Holds the state of the workout-history calendar screen: the user, whether the list view is
 * shown, history grouped by month, the selected month and date, months already loaded and events
 * filtered by a string key.
 */
package com.valterel.kahunas.workout.workoutLogHistory.calendar

import androidx.lifecycle.ViewModel
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutLogHistory
import java.time.LocalDate
import java.time.YearMonth

class CalendarViewModel : ViewModel() {

    var currentUser: KIOUser? = null
    var isViewList: Boolean = false
    var workoutHistory = hashMapOf<YearMonth, ArrayList<KIOWorkoutLogHistory>>()
    var selectedMonth: YearMonth = YearMonth.now()
    var loadedMonth = arrayListOf<YearMonth>()
    var selectedDate: LocalDate? = LocalDate.now()
    var dateFormat = "yyyy-MM-dd"
    var filteredEvents = hashMapOf<String, ArrayList<KIOWorkoutLogHistory>>()

    init {
        // Each construction overwrites the shared instance, so it points to the most recently
        // created view model.
        instance = this
    }

    companion object {
        var instance: CalendarViewModel? = null
        var currentTimeFormat = "HH:mm"
    }

}
