/*
 * Connects the edit screen's presenter to the view model. On construction it builds the presenter,
 * attaches the save click handler, reveals the field group for the current exercise's type and
 * copies the exercise's values into the edit texts. Saving reads the fields back into a copied
 * exercise, stores it in the view model and re-encodes it as the fragment's argument JSON.
 */
package com.valterel.kahunas.workout.newFrags.exerciseActions.editExerciseInstructions

import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise

class EditExerciseInstructionsProvider(
    var viewModel: EditExerciseInstructionsViewModel?,
    var controller: EditExerciseInstructionsFragment) {
    private var presenter: EditExerciseInstructionsPresenter? = null


    /**
     * The presenter has to exist before the click target and the data are set, since both reach
     * the views through it.
     */
    init {
        presenter = EditExerciseInstructionsPresenter(controller)
        initTargets()
        setData(viewModel?.currentExercise)
    }



    private fun initTargets() {
        presenter?.saveBtn?.setOnClickListener {
            saveInstructions()
        }
    }


    private fun setData(currentExercise: WorkoutExercise?) {
        presenter?.setFieldsBasedOnType(currentExercise?.exercise_type)
        setFieldsData(currentExercise)
    }

    private fun setFieldsData(currentExercise: WorkoutExercise?) {
        val exerciseType = currentExercise?.exercise_type
        presenter?.exerciseNameField?.setText(currentExercise?.exercise_name)
        presenter?.exerciseNotesField?.setText(currentExercise?.notes)

        // Only the type's own fields are filled, matching the group the presenter revealed, while
        // name and notes are filled for every type.
        if (exerciseType == KIOSingleExerciseType.SetsReps.value)
        {
            presenter?.exerciseSetsField?.setText(currentExercise?.sets)
            presenter?.exerciseRepsField?.setText(currentExercise?.reps)
            presenter?.exerciseIntensityField?.setText(currentExercise?.intensity)
            // rest_period is numeric, so it is turned into text; a null value leaves the field
            // blank.
            presenter?.exerciserestPeriodField?.setText(currentExercise?.rest_period?.toString())
        }
        else if (exerciseType == KIOSingleExerciseType.Reps.value)
        {
            presenter?.exerciseRPEField?.setText(currentExercise?.rpe_rating)
            presenter?.exerciseTempoField?.setText(currentExercise?.tempo)
            presenter?.exerciseRIRField?.setText(currentExercise?.rir)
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

    /**
     * Writes the fields back into the exercise, which the view model and the screen's
     * "selectedExercise" argument then keep, so the edited instructions are shown again.
     */
    private fun saveInstructions() {
        // Nothing is saved when the view model holds no exercise, for example when the screen
        // opened without an argument.
        val exercise = viewModel?.currentExercise ?: return
        // The type-specific copy is made first, and name and notes are then applied on top for
        // every type, including types with no editable group here.
        val edited = when (exercise.exercise_type) {
            // toLongOrNull turns "90" into 90 but blank or non-numeric text such as "1m" into
            // null, so bad input clears the rest period rather than throwing.
            KIOSingleExerciseType.SetsReps.value -> exercise.copy(
                sets = presenter?.exerciseSetsField?.text?.toString(),
                reps = presenter?.exerciseRepsField?.text?.toString(),
                intensity = presenter?.exerciseIntensityField?.text?.toString(),
                rest_period = presenter?.exerciserestPeriodField?.text?.toString()?.toLongOrNull())
            KIOSingleExerciseType.Reps.value -> exercise.copy(
                rpe_rating = presenter?.exerciseRPEField?.text?.toString(),
                tempo = presenter?.exerciseTempoField?.text?.toString(),
                rir = presenter?.exerciseRIRField?.text?.toString())
            else -> exercise
        }.copy(
            exercise_name = presenter?.exerciseNameField?.text?.toString(),
            notes = presenter?.exerciseNotesField?.text?.toString())
        viewModel?.currentExercise = edited
        // The key must match the one onViewCreated reads. When the fragment was created without
        // arguments, arguments is null and only the view model copy is updated.
        controller.arguments?.putString("selectedExercise", Extensions.gsonWithNumberPolicy.toJson(edited))
    }
}
