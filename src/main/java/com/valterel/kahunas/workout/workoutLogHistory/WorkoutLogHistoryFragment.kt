/*
 * Shows the workout log history screen. It parses the "user" argument from JSON into the
 * ViewModel, then creates a WorkoutLogHistoryProvider, which builds the presenter and the tabbed
 * pager.
 */
package com.valterel.kahunas.workout.workoutLogHistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson

class WorkoutLogHistoryFragment : Fragment() {
    private var provider: WorkoutLogHistoryProvider? = null
    var viewModel: WorkoutLogHistoryViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_workout_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(WorkoutLogHistoryViewModel::class.java)
        viewModel?.let {
            // Gson returns null for a null string, so a missing "user" argument leaves currentUser
            // null.
            it.currentUser = Gson().fromJson(
                this@WorkoutLogHistoryFragment.arguments?.getString("user"),
                KIOUser::class.java
            )
        }

        // Created here because the presenter looks up its views through controller.view, which is
        // set by the time onViewCreated runs.
        provider = WorkoutLogHistoryProvider(this, viewModel)
    }
}
