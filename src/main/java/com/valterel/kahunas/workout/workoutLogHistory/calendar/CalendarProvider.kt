/*
 * Fetches a user's workout log history one month at a time, stores it in the view model keyed by
 * month, groups each month's entries by day, and fills a sectioned recycler. The recycler shows
 * either every logged day of the displayed month (list mode) or only the selected day.
 * Construction wires the list toggle, sets up the calendar at the view model's month and starts
 * the first request. Each response is stored under the month that was requested, then
 * updateDateInUI redraws the calendar on the main thread and filterDate rebuilds filteredEvents,
 * which reloadRecycler reads.
 */
package com.valterel.kahunas.workout.workoutLogHistory.calendar

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.valterel.kahunas.R
import com.valterel.kahunas.calendar.CalendarMainViewModel
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutLogHistory
import com.google.gson.Gson
import com.google.gson.JsonArray
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class CalendarProvider(var controller: CalendarFragment, var viewModel : CalendarViewModel) {

    /**
     * Declared above the init block, so it is already set when initTargets runs; moved below init,
     * every presenter call there would see null.
     */
    private var presenter: CalendarPresenter? = controller.let { CalendarPresenter(it) }

    init {
        initTargets()
        loadDate()
    }


    private fun initTargets() {
        // The button is shown for the mode being left, then the flag flips; passing the new flag
        // means entering list mode scrolls to today, while entering day mode does not.
        presenter?.listImg?.setOnClickListener {
            presenter?.setStateListBtn(viewModel.isViewList)
            viewModel.isViewList = !viewModel.isViewList
            reloadRecycler(viewModel.isViewList)
        }

        presenter?.let { it.initCalendar(viewModel.selectedMonth) }
        // A rebuilt view shows the list mode the view model kept (the presenter takes the other
        // state), once the calendar has laid out and set its month.
        presenter?.calendarView?.post { presenter?.setStateListBtn(!viewModel.isViewList) }
    }

    fun loadDate() {
        // Two-digit month, a slash, then four-digit year; this string is the month parameter of
        // the request.
        val monthYear: String = DateTimeFormatter.ofPattern("MM/yyyy").format(viewModel.selectedMonth)
        println("UUID_MONTH ${viewModel.currentUser?.uuid} || ${viewModel.selectedMonth} || $monthYear")
        // The answer belongs to the month asked for, even if the user has moved to another since.
        val month = viewModel.selectedMonth
        // With no current user or no uuid, no request is sent and the cached history stays as it
        // was.
        viewModel.currentUser?.uuid?.let {
            ApiClient.getWorkoutLogHistory(it, monthYear, object : ApiHelperNew.ApiRequestCallback {
                override fun onResponse(response: ApiResponseNew?) {
                    println("RESPONS_WORKOUT_LOG_HISTORY $response")
                    val gson = Gson()
                    val jsonObject: JsonArray? = if (response != null && response.data != null) {
                        response.data.asJsonArray
                    } else {
                        null
                    }
                    // A null response or null data leaves the array null; Gson returns null for a
                    // null element, so the month is stored as an empty list rather than left
                    // unloaded.
                    val itemList = gson.fromJson(jsonObject, Array<KIOWorkoutLogHistory>::class.java)?.asList() ?: listOf()
                    val list = ArrayList<KIOWorkoutLogHistory>()
                    itemList.forEach { list.add(it) }
                    // Stored under the captured month, so a reply that arrives after the user has
                    // moved on fills the right slot.
                    viewModel.workoutHistory[month] = list
                    viewModel.loadedMonth.add(month)
                    updateDateInUI()
                }

                // On failure nothing is stored and the month is not added to loadedMonth; only a
                // message is shown, and only while the fragment has an activity.
                override fun onFailure(
                    statusCode: Int?,
                    errorMessage: String?,
                    errorResponse: ApiResponseNew?
                ) {
                    controller.activity?.let { activity ->
                        Extensions.showFailureMessage(
                            activity,
                            errorMessage
                        )
                    }
                }
            })
        }
    }

    fun updateDateInUI() {
        // MainScope dispatches to the main thread, so the callback's thread does not matter for
        // the view updates below.
        MainScope().launch {
            presenter?.calendarView?.notifyCalendarChanged()
            filterDate()
        }
    }

    fun filterDate() {
        // Rebuilt from scratch for the currently selected month only, which may differ from the
        // month that just loaded.
        viewModel.filteredEvents.clear()
        println("CHECK+VALUES " + viewModel.workoutHistory)
        viewModel.workoutHistory[viewModel.selectedMonth]?.forEach { event ->
            val eventDate: String? = event.created_at?.split(" ")?.get(0)
            // Appends to the day's existing list, or starts a new one for the first event of that
            // day.
            viewModel.filteredEvents[eventDate.toString()] = (viewModel.filteredEvents[eventDate.toString()] ?: arrayListOf()).apply {
                add(event)
            }
        }
        // The reload goes through the controller's provider, not necessarily this instance.
        controller.provider?.reloadRecycler()
    }

    fun getEventDate(date: LocalDate): Boolean {
        // True if any event of the selected month has created_at containing the ISO day text; days
        // outside that month's list are always false.
        if (viewModel.workoutHistory[viewModel.selectedMonth]?.find{ it.created_at.toString().contains(date.toString())} != null) {
            return true
        }
        return false
    }

    fun reloadRecycler(scrollToToday: Boolean = false) {
        // Sections are cleared first in both modes, so nothing from the previous view remains.
        presenter?.recyclerAdapter?.removeAllSections()

        val formatter = DateTimeFormatter.ofPattern(viewModel.dateFormat)
        if (viewModel.isViewList) {

            val monthYearFormatter = DateTimeFormatter.ofPattern("yyyy-MM")
            // List mode follows the last month visible in the calendar, falling back to
            // selectedMonth before the calendar has one.
            val displayedMonth = presenter?.calendarView?.findLastVisibleMonth()?.yearMonth ?: viewModel.selectedMonth
            val displayedMonthString = monthYearFormatter.format(displayedMonth)
            // Keys are matched by their year-month prefix; since filteredEvents holds only the
            // selected month, a different displayed month gives an empty list.
            val listEvent = viewModel.filteredEvents.keys.filter { it.contains(displayedMonthString) }
            var sortedEvents: List<String>
            try {
                val dayFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")
                // Sorting by parsed day gives chronological order; any unparsable key (such as
                // "null") throws and the keys keep map order.
                sortedEvents = listEvent.sortedBy { dayFormatter.parseDateTime(it) }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                sortedEvents = listEvent
            }
            // Built in the same year-month-day form as the keys so it can match one exactly.
            val todayDate = LocalDateTime.now().toString("yyyy-MM-dd")
            var scrollToPosition = 0
            var hasTodayDataInAdapter = false
            var hasData = false
            sortedEvents.forEach { key ->
                val list = viewModel.filteredEvents[key] ?: arrayListOf()
                if (list.isNotEmpty()) {
                    // Only days with at least one entry get a section.
                    presenter?.recyclerAdapter?.addSection(CalendarAdapterNew(key, (viewModel.filteredEvents[key] ?: arrayListOf()), CalendarMainViewModel.currentTimeFormat){ log ->
                        val bundle = Bundle()
                        // The log travels as a JSON string under "workoutLog"; if context,
                        // activity or nav controller is missing, the tap does nothing.
                        bundle.putSerializable("workoutLog", Gson().toJson(log))
                        controller.context?.let { context ->
                            Extensions.getActivity(context)
                                ?.let { activity ->
                                    Extensions.topNavController(activity)
                                        ?.let { nc ->
                                            Extensions.navigateTo(
                                                nc,
                                                R.id.logedWorkoutFragment,
                                                bundle,
                                                false
                                            )
                                        }
                                }
                        }
                    })

                    // Each section before today's takes its items plus one header row
                    if (!hasTodayDataInAdapter) {
                        hasTodayDataInAdapter = (key == todayDate)
                        // For example, days with 2 and 3 logs before today give (2+1)+(3+1) = 7,
                        // the row of today's header; if today has no section, this count is never
                        // used.
                        if (!hasTodayDataInAdapter) scrollToPosition += (viewModel.filteredEvents[key]?.size ?: 0) +1
                    }

                    hasData = true
                }
            }
            if (hasData) {
                // The empty text is hidden as soon as one day produced a section.
                presenter?.setEmptyText(false)
            } else {
                presenter?.setEmptyText(true)
            }
            // The adapter is set again after its sections change, so the recycler rebinds from the
            // new sections.
            presenter?.eventsRecycler?.adapter = presenter?.recyclerAdapter
            if (scrollToToday) {
                try {
                    // The scroll happens only when today's section exists, placing it one pixel
                    // below the top.
                    if (hasTodayDataInAdapter) {
                        (presenter?.eventsRecycler?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                            scrollToPosition, 1
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // Day mode builds its key with the view model's dateFormat; a format that does not
            // match the created_at day text never finds a key.
            val dayEventDate = formatter.format(viewModel.selectedDate)
            if (viewModel.filteredEvents.containsKey(dayEventDate)) {
                presenter?.setEmptyText(false)
                // A single section holds all logs of the selected day, with the same tap-to-open
                // behaviour as list mode.
                presenter?.recyclerAdapter?.addSection(CalendarAdapterNew(dayEventDate, viewModel.filteredEvents[dayEventDate] ?: arrayListOf(), CalendarMainViewModel.currentTimeFormat){ log ->
                    val bundle = Bundle()
                    bundle.putSerializable("workoutLog", Gson().toJson(log))
                    controller.context?.let { context ->
                        Extensions.getActivity(context)
                            ?.let { activity ->
                                Extensions.topNavController(activity)
                                    ?.let { nc ->
                                        Extensions.navigateTo(
                                            nc,
                                            R.id.logedWorkoutFragment,
                                            bundle,
                                            false
                                        )
                                    }
                            }
                    }
                })
            } else {
                presenter?.setEmptyText(true)
            }
            presenter?.eventsRecycler?.adapter = presenter?.recyclerAdapter
        }
    }
}
