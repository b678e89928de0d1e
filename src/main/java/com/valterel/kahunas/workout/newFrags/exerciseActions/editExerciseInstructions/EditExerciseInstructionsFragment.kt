/*
 * Shows the edit-exercise-instructions screen. It inflates the layout, decodes the exercise passed
 * as JSON under the "selectedExercise" argument into the fragment-scoped view model, and then
 * hands both to a provider that wires up the fields. The provider must be built last, because its
 * presenter reads views from the already created view and its init reads the exercise from the
 * view model.
 */
package com.valterel.kahunas.workout.newFrags.exerciseActions.editExerciseInstructions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise

class EditExerciseInstructionsFragment: Fragment() {

    /**
     * Both stay null until onViewCreated assigns them.
     */
    var viewModel: EditExerciseInstructionsViewModel? = null
    var provider: EditExerciseInstructionsProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_exercise_instructions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[EditExerciseInstructionsViewModel::class.java]
        val exerciseKey = "selectedExercise"
        val currentExerciseJson =
            arguments?.getString(exerciseKey)
        // Without the argument the view model keeps whatever it held, which is null on first
        // creation, so the provider fills the fields from null and they show empty.
        if (currentExerciseJson != null) {
            val currenExercise = Extensions.gsonWithNumberPolicy.fromJson(currentExerciseJson, WorkoutExercise::class.java)
            viewModel?.currentExercise = currenExercise
        }
        provider = EditExerciseInstructionsProvider(viewModel, this@EditExerciseInstructionsFragment)
    }
}
