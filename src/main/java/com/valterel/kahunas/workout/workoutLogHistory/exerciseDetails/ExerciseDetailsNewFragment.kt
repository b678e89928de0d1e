/*
 * Shows the details of one exercise. It inflates its layout, then in onViewCreated builds a
 * fragment-scoped view model, fills it from two JSON strings in the arguments and hands the
 * fragment and view model to a provider.
 */
package com.valterel.kahunas.workout.workoutLogHistory.exerciseDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.newModels.KIOExercise
import com.google.gson.Gson

class ExerciseDetailsNewFragment : Fragment() {

    var viewModel: ExerciseDetailsNewViewModel? = null
    var provider: ExerciseDetailsNewProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_details_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model is returned for as long as the fragment
        // lives, including across configuration changes.
        viewModel = ViewModelProvider(this)[ExerciseDetailsNewViewModel::class.java]

        // Gson returns null for a null string, so a missing "exercise" or "user" argument leaves
        // the field null rather than throwing.
        viewModel?.selectedExercide = Gson().fromJson(arguments?.getString("exercise"), KIOExercise::class.java)
        viewModel?.currentUser = Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)

        // Built last, so the provider receives a view model whose exercise and user are already
        // set.
        provider = ExerciseDetailsNewProvider(this, viewModel)
    }

}
