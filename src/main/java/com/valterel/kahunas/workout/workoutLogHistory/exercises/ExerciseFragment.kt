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
 * has them all null; its view model keeps the values set before.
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
        // the view model keeps the user it had.
        user?.let { viewModel?.setCurrentUser(it) }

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

        searchByTags?.let { viewModel?.setSearchByTags(it) }
        swapExercise?.let { viewModel?.setSwapExercise(it) }
        swapMainType?.let { viewModel?.setSwapMainType(it) }
        swapMainPosition?.let { viewModel?.setSwapMainPosition(it) }
        swapInternalPosition?.let { viewModel?.setSwapInternalPosition(it) }
        tagsList?.let { viewModel?.setTagsList(it) }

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
