/*
 * Builds the log history presenter for the fragment, wires the header back button and then
 * initialises the pager. initTargets runs before initViewPager.
 */
package com.valterel.kahunas.workout.workoutLogHistory

import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.topNavController

class WorkoutLogHistoryProvider(
    var controller: WorkoutLogHistoryFragment,
    var viewModel: WorkoutLogHistoryViewModel?
) {
    private var presenter: WorkoutLogHistoryPresenter? = null

    init {
        presenter = WorkoutLogHistoryPresenter(controller)
        initTargets()
        presenter?.initViewPager()
    }

    private fun initTargets() {
        // Back pops the top navigation controller's back stack. It does nothing if there is no
        // context, activity or controller.
        presenter?.headerBackBtn?.setOnClickListener { this.controller.context?.getActivity()?.topNavController()?.popBackStack() }
    }
}
