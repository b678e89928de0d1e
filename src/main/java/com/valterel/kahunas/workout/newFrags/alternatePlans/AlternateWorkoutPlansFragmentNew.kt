/*
 * Inflates the list layout, then in onViewCreated takes a fragment-scoped view model, sets its
 * user from the arguments and builds AlternateWorkoutPlansProviderNew with this fragment and that
 * view model.
 */
package com.valterel.kahunas.workout.newFrags.alternatePlans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson

/**
 * The programs assigned to the user handed in under "user" (a KIOUser as JSON).
 */
class AlternateWorkoutPlansFragmentNew : Fragment() {

    var viewModel: AlternateWorkoutPlansViewModelNew? = null
    private var provider: AlternateWorkoutPlansProviderNew? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alternate_workout_plans_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so it outlives a rebuilt view; the user below is decoded again
        // and overwritten each time.
        viewModel = ViewModelProvider(this).get(AlternateWorkoutPlansViewModelNew::class.java)
        // Without the argument, currentUser keeps whatever value it already had.
        arguments?.getString("user")?.let {
            viewModel?.currentUser = Gson().fromJson(it, KIOUser::class.java)
        }
        // Built last, so the provider finds currentUser already set.
        provider = AlternateWorkoutPlansProviderNew(this, viewModel)
    }
}
