package com.valterel.kahunas.workout.workoutLogHistory.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser

/**
 * The "Workouts" tab of the log history: a month calendar of the user's logged workouts, or the
 * month's logs as a list.
 */
class CalendarFragment : Fragment() {
    lateinit var viewModel: CalendarViewModel
    var provider: CalendarProvider? = null

    // setUser comes before the view exists, so the user waits here until onViewCreated.
    private var user: KIOUser? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_workout_log_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(CalendarViewModel::class.java)
        user?.let { viewModel.currentUser = it }
        provider = CalendarProvider(this, viewModel)
    }

    fun setUser(user: KIOUser) {
        this.user = user
    }
}
