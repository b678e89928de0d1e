/*
 * Shows one logged workout from the workout history. In onViewCreated it gets a fragment-scoped
 * LogedWorkoutViewModel and parses the "workoutLog" argument from JSON into a KIOWorkoutLogHistory
 * with Gson. It stores the result through setSelectedWorkout, then builds a LogedWorkoutProvider
 * from the fragment and that view model.
 */
package com.valterel.kahunas.workout.workoutLogHistory.logedWorkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutLogHistory
import com.google.gson.Gson

class LogedWorkoutFragment : Fragment() {

    var viewModel: LogedWorkoutViewModel? = null
    private var provider: LogedWorkoutProvider? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_loged_workout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(LogedWorkoutViewModel::class.java)
        val g = Gson()
        viewModel?.setSelectedWorkout(g.fromJson(arguments?.getString("workoutLog"), KIOWorkoutLogHistory::class.java))
        // The provider is created last, so it receives a view model that already holds the
        // selected workout.
        provider = LogedWorkoutProvider(this, viewModel)
    }
}
