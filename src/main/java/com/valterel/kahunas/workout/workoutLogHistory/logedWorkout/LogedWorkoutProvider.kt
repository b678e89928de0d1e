/*
 * Shows one logged workout and lets the user edit or delete it. On construction it creates a
 * presenter for the fragment, wires the header buttons, and fetches the log using the user and log
 * ids from the view model. A successful fetch stores the parsed log in the view model, then fills
 * in the title, difficulty, duration, notes, a completed-set volume total and up to three exercise
 * lists. The view model is shared state: selectedWorkout supplies the ids, and workout holds the
 * fetched log that editing later serializes. Deleting asks for confirmation, calls the remove
 * endpoint, then leaves the screen with a back press.
 */
package com.valterel.kahunas.workout.workoutLogHistory.logedWorkout

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.KIOExerciseType
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutLog
import com.valterel.kahunas.supportingFiles.newModels.Workout
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When viewModel is null there are no ids, so neither request is sent and the screen keeps only
 * its theme and button listeners.
 */
class LogedWorkoutProvider(var controller: LogedWorkoutFragment, var viewModel: LogedWorkoutViewModel?)  {

    internal var presenter: LogedWorkoutPresenter? = null

    /**
     * The presenter must exist before initTargets and loadDate run, because both reach its views
     * through safe calls that would otherwise do nothing.
     */
    init {
        this.presenter = LogedWorkoutPresenter(controller)
        this.presenter?.setTheme()
        initTargets()
        loadDate()
    }

    private fun initTargets(){
        this.presenter?.headerBackBtn?.setOnClickListener {
            this.controller.activity?.onBackPressed()
        }

        this.presenter?.editButton?.setOnClickListener {
            // The menu callback passes back an option number: 1 opens the editor, 2 asks to
            // delete, and any other value is ignored.
            this.presenter?.showAttachmentsMenu { option ->
                when (option) {
                    1 -> editLogedWorkout()
                    2 -> dellLogedWorkout()
                }
            }
        }

       // This gives the header a title from the list entry before the fetch finishes;
       // setWorkoutData later replaces it with the fetched log's name.
       viewModel?.selectedWorkout?.workout_name?.let {
           this.presenter?.setTitile(it)
       }
    }


    /**
     * Only the Delete button starts the removal request, and Cancel just closes the dialog.
     */
    internal fun dellLogedWorkout(){
        this.controller.activity?.showAlert("Are you sure you want to delete this logged workout?",
            positiveBtnTitle = "Delete", positiveBtnListener = { dialog, _ ->
                removeWorkoutLog()
                dialog.dismiss()
            }, neutralBtnTitle = "Cancel", neutralBtnListener = { dialog, _ ->
                dialog.dismiss()
            })
    }

    private fun removeWorkoutLog(){
        val WORKOUT_LOG_UUID =  viewModel?.selectedWorkout?.logid
        val USER_UUID =  viewModel?.selectedWorkout?.user_uuid
        // When either id is missing, no request is sent and the user sees no message.
        if(WORKOUT_LOG_UUID != null && USER_UUID != null) {
            ApiClient.removeWorkoutLog(USER_UUID, WORKOUT_LOG_UUID, object : ApiHelperNew.ApiRequestCallback {
                override fun onResponse(response: ApiResponseNew?) {
                    println("RESPONS_OF_REMOVE_WORKOUT_LOG ${response}")
                    // The response content is not inspected, and any successful callback leaves
                    // the screen.
                    this@LogedWorkoutProvider.controller?.activity?.onBackPressed()
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) {
                    println("ERROR_OF_REMOVE_WORKOUT_LOG $message")
                    // The server's message is passed on as is and may be null.
                    this@LogedWorkoutProvider.controller?.activity?.let { showFailureMessage(it, message) }
                }
            })
        }
    }

    /**
     * Uses the fetched log in viewModel.workout, not selectedWorkout, so this depends on loadDate
     * having finished.
     */
    internal fun editLogedWorkout(){
        val bundle = Bundle()
        var history = viewModel?.selectedWorkout
        val log= viewModel?.workout
        println("WORKOUy_LOG_TO_EDIT $history || ${log}")
        val gson = Gson()
        // The log travels as a JSON string under "loggedWorkout", so the receiving screen must
        // parse it back with Gson. If workout is still null, Gson writes the text "null".
        bundle.putSerializable("loggedWorkout", gson.toJson(viewModel?.workout))
        // Navigation goes through the hosting activity's top navigation controller, not through
        // the fragment's own controller.
        this@LogedWorkoutProvider.controller?.context?.getActivity()?.topNavController()?.navigateTo(R.id.logWorkoutFragmentNew,bundle)
    }

    fun loadDate(){
        val USER_UUID = viewModel?.selectedWorkout?.user_uuid
        val LOG_WORKOUT_UUID = viewModel?.selectedWorkout?.logid
        println("USER_UUID $USER_UUID ||  LOG_WORKOUT_UUID $LOG_WORKOUT_UUID")
        if(LOG_WORKOUT_UUID != null && USER_UUID != null){
            ApiClient.getWorkoutLog(USER_UUID,LOG_WORKOUT_UUID, object : ApiHelperNew.ApiRequestCallback {
                override fun onResponse(response: ApiResponseNew?) {
                    val gson = Gson()
                    // The raw data field of the response is parsed straight into a KIOWorkoutLog.
                    val res = gson.fromJson(response?.data , KIOWorkoutLog::class.java)
                    println("RESPONS_WORKOUT_LOG $res")
                    Extensions.logLargeString(res.toString(), "$response")
                    // This must be stored first, because setWorkoutData and getDate read the
                    // title, difficulty, time and notes from viewModel.workout and not from their
                    // parameter.
                    viewModel?.workout = res

                    setWorkoutData(viewModel?.workout)

                    Extensions.logLargeString(res.toString(), res.toString())
                }

                override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) {
                    println("ERROR_OF_HISTORY $message")
                    this@LogedWorkoutProvider.controller?.activity?.let { showFailureMessage(it, message) }
                }
            })
        }
    }

    // Sums the volume of all completed sets in the background.
    private fun getVolume(warmupExercises: List<Workout>?, workoutExercises: List<Workout>?, cooldownExercises: List<Workout>?){
        // Runs on the IO dispatcher; the total is shown on the main thread.
        CoroutineScope(Dispatchers.IO).launch {

            var totalVolume = 0.0
            val targetExercises: MutableList<List<Workout>> = mutableListOf()

            if(warmupExercises != null){
                targetExercises.add(warmupExercises)
            }
            if(workoutExercises != null){
                targetExercises.add(workoutExercises)
            }
            if(cooldownExercises != null){
                targetExercises.add(cooldownExercises)
            }

            for(exerciseList in targetExercises){
                for(exercise in exerciseList){
                    // Null groups and null inner lists add nothing. Example: completed sets with
                    // volumes "100" and "50.5" plus an incomplete "80" give 150.5. A volume that
                    // is not a number, such as "abc", counts as 0.
                    for(workExercise in exercise?.list.orEmpty()){
                        for(workSet in workExercise.exerciseSets){
                            if(workSet.isSetCompleted){
                                totalVolume += workSet.volume?.toDoubleOrNull() ?: 0.0
                            }
                        }
                    }
                }
            }
            println("TOTAL_VOLUME_OF_COMPLETED_SETS $totalVolume")
            // Views may only be touched on the main thread, so the result switches back before the
            // presenter shows it as a Float.
            withContext(Dispatchers.Main) { presenter?.setVolume(totalVolume.toFloat()) }

        }
    }

    /**
     * Builds the duration label from total_time, passing the same value as both arguments to
     * getHoursAndMins. The third element is used only when exactly three come back; otherwise the
     * label is "0 m".
     */
    private fun getDate(): String{

        println("GET_TIME ${viewModel?.workout?.total_time}")
        viewModel?.workout?.total_time?.toLong()?.let { time ->
            val hoursAndMins = Extensions.getHoursAndMins(time, time)
            if (hoursAndMins.size == 3) {
                return hoursAndMins[2]
            }
        }
        return (0).toString() + " m"
    }

    // Converts milliseconds to minutes, rounding up when more than 30 seconds remain.
    fun Long.getRoundedMins(): Long {
        // Integer division drops leftover milliseconds. Example: 90500 ms gives 90 s, which is 1
        // min with 30 s left, so the result stays 1. 91000 ms gives 1 min with 31 s left, so it
        // becomes 2.
        val seconds = this / 1000
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        return if (remainingSeconds > 30) minutes + 1 else minutes
    }

    /**
     * Only the exercise sections use the parameter; loadDate passes the same object it stored in
     * the view model.
     */
    fun setWorkoutData( currentWorkoutDay: KIOWorkoutLog?){

        viewModel?.workout?.workout_name?.let {
            this.presenter?.setTitile(it)
        }

        viewModel?.workout?.difficulty_level?.let {
            this.presenter?.setDifficulty(it)
        }

        this.presenter?.setTime(getDate())

        // Notes count as present only when longer than one character, and null notes are passed as
        // an empty string.
        this.presenter?.setNotes((viewModel?.workout?.notes?.length ?: 0) > 1 , viewModel?.workout?.notes ?: "")

        val warmupExercises = currentWorkoutDay?.exercise_list?.warmup
        val workoutExercises = currentWorkoutDay?.exercise_list?.workout
        val cooldownExercises = currentWorkoutDay?.exercise_list?.cooldown

        // The volume is computed off the main thread, so the lists below may appear before the
        // total does.
        getVolume(warmupExercises,workoutExercises,cooldownExercises)


        // Sections are made visible only when they have entries; empty ones are left as they are.
        if (!warmupExercises.isNullOrEmpty()) {
            this.presenter?.let {
                it.warmupTitle?.visibility = View.VISIBLE
                it.warmupRecycler?.visibility = View.VISIBLE

                // Flattens each warmup group's inner list into one list and skips null groups.
                // Example: groups holding 2 and 3 exercises give 5 entries.
                val filterList: ArrayList<WorkoutExercise> = arrayListOf()
                for (obj in warmupExercises) {
                    if (obj != null) {
                        obj.list?.let { filterList.addAll(it) }
                    }
                }

               // Warmup passes only the flattened list and gives null for the groups.
               val adapter = LogedExerciseAdapterNew(currentWorkoutDay?.exercise_list,null,filterList,KIOExerciseType.WARMUP.value,true)

                it.warmupRecycler?.layoutManager = LinearLayoutManager(it.controller?.context, LinearLayoutManager.VERTICAL,false)
                it.warmupRecycler?.adapter = adapter

            }

        }

        if (!workoutExercises.isNullOrEmpty()) {
            this.presenter?.let {
                it.workoutTitle?.visibility = View.VISIBLE
                it.workoutRecycler?.visibility = View.VISIBLE

                // Workout passes the grouped list unflattened and null for the flattened one.
                val adapter = LogedExerciseAdapterNew(currentWorkoutDay?.exercise_list,workoutExercises,null,KIOExerciseType.WORKOUT.value,true)

                it.workoutRecycler?.layoutManager = LinearLayoutManager(it.controller?.context, LinearLayoutManager.VERTICAL,false)
                it.workoutRecycler?.adapter = adapter
            }

        }

        if (!cooldownExercises.isNullOrEmpty()) {
            this.presenter?.let {
                it.cooldownTitle?.visibility = View.VISIBLE
                it.cooldownRecycler?.visibility = View.VISIBLE

                val filterList: ArrayList<WorkoutExercise> = arrayListOf()
                for (obj in cooldownExercises) {
                    if (obj != null) {
                        obj.list?.let { filterList.addAll(it) }
                    }
                }

                // Cooldown is the only section that passes both the groups and the flattened list.
                val adapter = LogedExerciseAdapterNew(currentWorkoutDay?.exercise_list,cooldownExercises,filterList,KIOExerciseType.COOLDOWN.value,true)

                it.cooldownRecycler?.layoutManager = LinearLayoutManager(it.controller?.context, LinearLayoutManager.VERTICAL,false)
                it.cooldownRecycler?.adapter = adapter
            }

        }



    }

}
