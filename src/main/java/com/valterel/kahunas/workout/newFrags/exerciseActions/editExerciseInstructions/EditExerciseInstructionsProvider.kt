package com.valterel.kahunas.workout.newFrags.exerciseActions.editExerciseInstructions

import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise

/**
 * With a null viewModel or exercise, setData gets null and every type-specific group stays as the
 * layout defines it.
 */
class EditExerciseInstructionsProvider(
    var viewModel: EditExerciseInstructionsViewModel?,
    var controller: EditExerciseInstructionsFragment) {
    private var presenter: EditExerciseInstructionsPresenter? = null


    /**
     * The presenter must exist before initTargets and setData, since both go through its views.
     */
    init {
        presenter = EditExerciseInstructionsPresenter(controller)
        initTargets()
        setData(viewModel?.currentExercise)
    }



    private fun initTargets() {
        presenter?.saveBtn?.setOnClickListener {

        }
    }


    private fun setData(currentExercise: WorkoutExercise?) {
        // The visible group is chosen from exercise_type before any field is filled.
        presenter?.setFieldsBasedOnType(currentExercise?.exercise_type)
        setFieldsData(currentExercise)
    }

    private fun setFieldsData(currentExercise: WorkoutExercise?) {
        val exerciseType = currentExercise?.exercise_type

        if (exerciseType == KIOSingleExerciseType.SetsReps.value)
        {

        }
        else if (exerciseType == KIOSingleExerciseType.Reps.value)
        {

        }
        else if (exerciseType == KIOSingleExerciseType.Distance.value)
        {

        }
        else if (exerciseType == KIOSingleExerciseType.Kcal.value)
        {

        }
        else if (exerciseType == KIOSingleExerciseType.Time.value)
        {

        }
    }
}
