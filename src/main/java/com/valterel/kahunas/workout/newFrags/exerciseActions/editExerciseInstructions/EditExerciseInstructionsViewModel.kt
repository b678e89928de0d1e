/*
 * Holds the exercise being edited, set from the arguments and replaced on save.
 */
package com.valterel.kahunas.workout.newFrags.exerciseActions.editExerciseInstructions

import androidx.lifecycle.ViewModel

import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise

class EditExerciseInstructionsViewModel: ViewModel() {

    var currentExercise: WorkoutExercise? = null

}
