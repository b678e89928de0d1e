package com.valterel.kahunas.workout.newFrags.logworkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan

class LogWorkoutFragmentNew : Fragment() {

    var viewModel: LogWorkoutViewModelNew? = null
    private var provider: LogWorkoutProviderNew? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_log_workout_new, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ViewModel is scoped to this fragment and outlives recreation, so when it already
        // holds a plan or day, the arguments are not read again.
        viewModel = ViewModelProvider(this).get(LogWorkoutViewModelNew::class.java)
        /**
         * check if the view model still holds data from a previous instance
         */

        if (viewModel?.currentWorkoutPlan != null || viewModel?.currentWorkoutDay != null) {

        } else {
            /**
             * start new logging with data received in the arguments
             */
            if(arguments?.getString("loggedWorkout") != null){
                // A "loggedWorkout" argument marks an already logged day. isLoggedWorkout then
                // picks convertDataInModel over addDefaultSets below.
                viewModel?.currentWorkoutDay = Extensions.gsonWithNumberPolicy.fromJson(
                    arguments?.getString("loggedWorkout"), WorkoutDay::class.java
                )
                isLoggedWorkout = true
            }else{
                isLoggedWorkout = false
            }

            /**
             * set data coming from the arguments
             */
            if(arguments?.getString("currentWorkoutPlan") != null) {
                viewModel?.currentWorkoutPlan = Extensions.gsonWithNumberPolicy.fromJson(
                    arguments?.getString("currentWorkoutPlan"),
                    WorkoutPlan::class.java
                )
            }
            if(arguments?.getString("currentWorkoutDay") != null) {
                // When both are present, "currentWorkoutDay" replaces the day read from
                // "loggedWorkout".
                viewModel?.currentWorkoutDay = Extensions.gsonWithNumberPolicy.fromJson(
                    arguments?.getString("currentWorkoutDay"), WorkoutDay::class.java
                )
            }
            // getBoolean and getInt return false or 0 for a missing key, so these assignments also
            // run when the key is absent.
            if(arguments?.getBoolean("logsimplepplan") != null) {
                viewModel?.loggingEmptySimplePlan =
                    arguments?.getBoolean("logsimplepplan") ?: false
            }
            if(arguments?.getInt("totalDaysSize") != null) {
                viewModel?.totalDaysSize = arguments?.getInt("totalDaysSize") ?: 0
            }
            if(arguments?.getInt("dayPosition") != null) {
                viewModel?.dayPosition = arguments?.getInt("dayPosition") ?: 0
            }
            if(!isLoggedWorkout) {
                viewModel?.addDefaultSets()
            }else{
                viewModel?.convertDataInModel()
            }


            // Data is fetched only when neither a plan nor a day came in through the arguments.
            if(viewModel?.currentWorkoutPlan == null && viewModel?.currentWorkoutDay == null) {
                /**
                 * fetch workout data
                 */
                viewModel?.fetchData()
            }
            /**
             * set end-time for workout
             */
            viewModel?.setDataEndTime()
            // Cleared so a recreated fragment relies on the ViewModel state, not on the same
            // arguments again.
            arguments?.clear()
        }
        // Back is routed to the presenter's back button so both paths share its exit handling. The
        // callback is tied to the view lifecycle.
        registerBackPressed()
        provider = LogWorkoutProviderNew(this, viewModel)
    }

    /**
     * App is in foreground again, check if timer was completed
     * and re-register listeners
     */
    override fun onResume() {
        super.onResume()
        provider?.registerStopwatchBroadcastReceiver()
        provider?.registerCountdownBroadcastReceiver()
        provider?.checkIfRestTimerIsCompleted()
        provider?.removeLocalNotification()
    }

    /**
     * App is in background, unregister listeners
     */
    override fun onPause() {
        super.onPause()
        // In the background a local notification is set up and state is saved; onResume and
        // onDestroy remove the notification.
        provider?.initLocalNotification()
        provider?.unRegisterStopwatchBroadcastReceiver()
        provider?.unRegisterCountdownBroadcastReceiver()
        provider?.saveWorkoutState()
    }

    override fun onDestroy() {
        super.onDestroy()
        provider?.removeLocalNotification()
    }

    /**
     * The presenter's shared unit button and row adapter belong to this view; they are let go
     * with it (a new view sets them again), so they do not keep it or the activity alive.
     */
    override fun onDestroyView() {
        if (LogWorkoutPresenterNew.changeWeightUnitButton === view?.findViewById<View>(R.id.change_weight_unit_button)) {
            LogWorkoutPresenterNew.changeWeightUnitButton = null
            LogWorkoutPresenterNew.adapter = null
        }
        super.onDestroyView()
    }

    private fun registerBackPressed() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    provider?.presenter?.backBtn?.performClick()
                }
            })
    }

    companion object {
        /**
         * This lives in the companion, so one value is shared by every instance in the process.
         */
        var isLoggedWorkout: Boolean = false
    }

}
