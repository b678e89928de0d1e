/*
 * Drives an exercise-history screen. It wires the header and filter buttons of a presenter built
 * from the fragment. It then requests logged data for the current user and exercise through
 * ApiClient.getLogBook and pushes graph tabs, chart data and logged workouts back to the
 * presenter. Every request sends filter, startData, endData and workoutUuid as they stand at that
 * moment. The three-month and year buttons clear the custom dates, while the range picker sets
 * them and switches filter to custom. The first rendered response also fills the view model's
 * workout dropdown, and picking an entry sets workoutUuid and requests again.
 */
package com.valterel.kahunas.workout.workoutLogHistory.exerciseDetails

import androidx.core.util.Pair
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExerciseResponseNew
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.workout.logbook.exercises.exerciseDetails.HistoryTermFilter
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ExerciseDetailsNewProvider(
    var controller: ExerciseDetailsNewFragment, var viewModel: ExerciseDetailsNewViewModel?
) {
    private var presenter: ExerciseDetailsNewPresenter? = null
    var loadedData: KIOLoggedExerciseResponseNew? = null
    var selectedTerm = HistoryTermFilter.Month
    var workoutUuid: String? = null
    /**
     * Title of the graph shown in the chart; setUpTabs resets it to the first graph title on each
     * response that has graphs.
     */
    var selectedType: String = ""
    var graphType = ArrayList<String>()
    val THREE_MONTH = "three_months"
    val YEAR = "year"
    val CUSTOM = "custom"
    /**
     * Sent unchanged as the request filter; starts at three months, so the load fired from init
     * asks for that range.
     */
    var filter = THREE_MONTH
    /**
     * Set as yyyy-MM-dd strings only by the range picker; the preset buttons put both back to
     * null.
     */
    var startData: String? = null
    var endData: String? = null
    /**
     * Stays true until one response gets past the empty check, so an empty answer on the first
     * load shows the empty text and nothing else.
     */
    var isFirstRequest = true
    /**
     * Ensures the dropdown lists are filled at most once, so later filtered responses do not
     * append duplicate entries.
     */
    var isLoadWorkoutList = false

    init {
        // The presenter must exist before initTargets runs, because every listener and the title
        // are attached through it; loadDate then fires the initial request.
        this.presenter = ExerciseDetailsNewPresenter(controller)
        initTargets()
        loadDate()

    }

    //date picker
    private fun initDataRangePicker() {
        val rangePicker = MaterialDatePicker.Builder.dateRangePicker()
        val cal = Calendar.getInstance()
        val today = cal.timeInMillis
        // The picker opens with today as both the start and the end of the range.
        rangePicker.setSelection(Pair(today, today))
        val date = rangePicker.build()
        date.addOnNegativeButtonClickListener { date.dismiss() }
        // Confirming switches to the custom filter, stores both ends as date strings, requests
        // again, and deselects both preset buttons.
        date.addOnPositiveButtonClickListener {
            println("The selected date range is ${it.first} - ${it.second}")
            filter = CUSTOM
            millisToData(it.first, it.second)
            loadDate()
            presenter?.setSeleclorButton(false, false)
        }
        date.show(controller.childFragmentManager, date.toString())
    }

    private fun millisToData(firstMillist: Long, secondMillist: Long) {
        // Formats each end as a calendar date; for example, 0 millis becomes 1970-01-01.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // The picker's millis are UTC midnights.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        startData = String.format("%s", dateFormat.format(firstMillist))
        endData = String.format("%s", dateFormat.format(secondMillist))
        println("FIRST_SECOND $startData ||| $endData ||| $filter")
    }

    //init actions
    private fun initTargets() {
        //header
        this.presenter?.headerBackBtn?.setOnClickListener {
            presenter?.controller?.context?.getActivity()?.let {
                Extensions.topNavController(it)?.popBackStack()
            }
        }

        //action
        this.presenter?.threeMonthButton?.setOnClickListener {
            presenter?.setSeleclorButton(true, false)
            filter = THREE_MONTH
            startData = null
            endData = null
            loadDate()
        }

        this.presenter?.yearButton?.setOnClickListener {
            presenter?.setSeleclorButton(false, true)
            filter = YEAR
            startData = null
            endData = null
            loadDate()

        }

        this.presenter?.calendarButton?.setOnClickListener {

            initDataRangePicker()
        }

        //set title
        this.viewModel?.selectedExercide?.title?.let {
            presenter?.setTitile(it)
        }

    }

    fun loadDate() {
        val userUUID: String? = viewModel?.currentUser?.uuid
        val exerciseUUID: String? = viewModel?.selectedExercide?.uuid

        println("EXERCISE_DATAILS_USER_UUID $userUUID || EXERCISE_UUID $exerciseUUID || WORKOUT_UUID $workoutUuid || FILTER $filter || START_DATA $startData || END_DATA $endData ")

        // Without a user uuid nothing is requested; the exercise uuid, workout uuid and dates may
        // still be null.
        viewModel?.currentUser?.uuid?.let {
            ApiClient.getLogBook(
                it,
                viewModel?.selectedExercide?.uuid,
                workoutUuid,
                filter,
                startData,
                endData,
                object : ApiHelperNew.ApiRequestCallback {
                    override fun onResponse(response: ApiResponseNew?) {
                        println("LOGBOOK_RESPONS ${response?.data?.toString()}")
                        Extensions.logLargeString(
                            response.toString(), response.toString()
                        )
                        loadedData = Gson().fromJson(
                            response?.data, KIOLoggedExerciseResponseNew::class.java
                        )
                        loadedData?.graphs?.forEach {
                            // Reverses each graph's point list in place before anything reads it.
                            it.data?.reverse()
                        }

                        val workoutEmpty = loadedData?.logged_workouts?.isEmpty() == true
                        val workoutListEmpty = loadedData?.workoutlistdata?.isEmpty() == true
                        val graphsEmpty = loadedData?.graphs?.isEmpty() == true

                        // A list that is null counts as not empty here. Once a response has been
                        // rendered, empty lists are drawn like any other answer.
                        if (workoutEmpty || workoutListEmpty || graphsEmpty) {
                            if (isFirstRequest) {
                                presenter?.setEmptyText(true)
                                return
                            }

                        }

                        presenter?.setEmptyText(false)


                        // Only the first rendered response builds the dropdown, so its entries
                        // always come from that response's workout list.
                        if (!isLoadWorkoutList) {
                            println("WORKOUT_UUID_NEED_NULL_HEAR $workoutUuid")
                            isLoadWorkoutList = true
                            getWorkoutList(loadedData)
                        }


                        // Tabs are rebuilt before reloadData, so the chart uses the freshly reset
                        // selectedType.
                        isFirstRequest = false
                        setUpTabs()
                        reloadData()
                    }

                    override fun onFailure(
                        code: Int?,
                        message: String?,
                        response: ApiResponseNew?
                    ) {
                        // A failure only shows the message; loadedData and the chart keep the
                        // previous answer.
                        controller.getActivity()?.let {
                            Extensions.showFailureMessage(it, message)
                        }
                    }

                },
            )
        }

    }

    private fun setUpTabs() {
        // Null titles become empty strings. If there are no graphs, the tabs are not rebuilt and
        // selectedType keeps its old value.
        graphType.clear()
        loadedData?.graphs?.let { it ->
            it.forEach {
                graphType.add(it.title ?: "")
            }
        }

        if (graphType.isNotEmpty()) {
            selectedType = graphType[0]
            presenter?.initTabLayout(graphType)
        }
    }

    private fun getWorkoutList(loadedData: KIOLoggedExerciseResponseNew?) {
        // Index 0 pairs "All Workouts" with a null uuid, which keeps names and uuids
        // index-aligned. With two workouts, the uuids are [null, a, b], so choosing index 0 sends
        // no workout uuid.
        viewModel?.workoutListName?.add("All Workouts")
        viewModel?.workoutListUUID?.add(null)

        loadedData?.workoutlistdata?.forEach {
            viewModel?.workoutListName?.add(it.workout_name)
            viewModel?.workoutListUUID?.add(it.workout_uuid)
        }

        println("WORKOUT_NAME_UUID ${viewModel?.workoutListName} || ${viewModel?.workoutListUUID}")

        presenter?.setupInputDropdown(viewModel?.workoutListName ?: ArrayList()) {
            // A null index leaves workoutUuid null, which requests all workouts.
            workoutUuid = it?.let { index -> viewModel?.workoutListUUID?.get(index) }
            loadDate()
        }
    }

    fun reloadData() {
        // Launches on the main dispatcher, so the presenter is updated on the UI thread.
        MainScope().launch {
            // An answer with no graph of the chosen type clears the previous curve.
            if (loadedData?.graphs?.none { it?.title == selectedType } != false) presenter?.reloadChartData(null)

            // If several graphs share the selected title, each one is passed to the chart in turn.
            loadedData?.graphs?.forEach {
                if (it?.title == selectedType) {
                    presenter?.reloadChartData(it?.data)

                }
            }

            // The table is refreshed on every response, whether or not a graph matched.
            presenter?.reloadTableData(loadedData?.logged_workouts, false)
        }


    }
}
