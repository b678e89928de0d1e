package com.valterel.kahunas.workout.workoutLogHistory.exercises

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser

/**
 * These values are kept only in fields, not in arguments, so a fragment recreated by the system
 * has them all null.
 */
class ExerciseFragment(var searchByTags: Boolean? = null, var swapExercise: Boolean? = null, var swapMainType: Int? = null, var swapMainPosition: Int? = null, var swapInternalPosition: Int? = null, var tagsList: List<String>? = null) : Fragment() {
    var viewModel: ExerciseViewModel? = null
    private var provider: ExerciseProvider? = null

    private var user: KIOUser? = null

    var visibilityCallback: FragmentVisibilityCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_exercises, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(ExerciseViewModel::class.java)

        // The user is read here, so setUser must be called before the view is created; otherwise
        // null is passed.
        viewModel?.let { it.setCurrentUser(user) }

        arguments?.let {
            // A missing key reads as false, as do the other two flags.
            val addToList = it.getBoolean("addtolist")
            viewModel?.setAddExerciseToList(addToList)
        }
        arguments?.let {
            val showHeader = it.getBoolean("showheader")
            viewModel?.setShowHeader(showHeader)
        }
        arguments?.let {
            val disbaleItemClick = it.getBoolean("disabelitemclick")
            viewModel?.setDisbaleItemClick(disbaleItemClick)
        }

        viewModel?.setSearchByTags(searchByTags)
        viewModel?.setSwapExercise(swapExercise)
        viewModel?.setSwapMainType(swapMainType)
        viewModel?.setSwapMainPosition(swapMainPosition)
        viewModel?.setSwapInternalPosition(swapInternalPosition)
        viewModel?.setTagsList(tagsList)

        // Created last, so every setter above has already been applied to the view model it
        // receives.
        provider = ExerciseProvider(this, viewModel)

    }

    fun setUser(user_: KIOUser) {
        this.user = user_
    }

    fun setCallback(callback: FragmentVisibilityCallback) {
        this.visibilityCallback = callback
    }

    interface FragmentVisibilityCallback {
        fun showFragment()
        fun hideFragment()
    }
}
