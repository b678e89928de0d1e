/*
 * Looks up the views of the edit-instructions screen from the fragment's inflated view and keeps
 * them in nullable fields for the provider to read and fill. Construction runs the lookups and
 * then the theming, so it may only happen once the fragment's onCreateView has returned a view;
 * otherwise the !! calls throw. For each exercise type, setFieldsBasedOnType reveals one group of
 * fields: sets and reps, reps, time, distance or kcal. The provider then writes that group's
 * values into its edit texts.
 */
package com.valterel.kahunas.workout.newFrags.exerciseActions.editExerciseInstructions

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType

class EditExerciseInstructionsPresenter(private var controller: EditExerciseInstructionsFragment) {

    /**
     * Header
     * */
    var headerTitle: TextView? = null
    var headerBackBtn: ImageButton? = null

    /**
     * General fields
     * */
    var exerciseNameField: EditText? = null
    var exerciseNotesContainer: LinearLayout? = null
    var exerciseNotesField: EditText? = null
    var saveBtn: Button? = null

    /**
     * Fields Type + Sets and Reps
     * */
    var typeSetsAndRepsFields: View? = null
    var exerciseSetsContainer: LinearLayout? = null
    var exerciseSetsField: EditText? = null
    var exerciseRepsContainer: LinearLayout? = null
    var exerciseRepsField: EditText? = null
    var exerciseIntensityContainer: LinearLayout? = null
    var exerciseIntensityField: EditText? = null
    var exerciserestPeriodContainer: LinearLayout? = null
    var exerciserestPeriodField: EditText? = null


    /**
     * Fields Type + Reps
     * */
    var typeRepsFields: View? = null
    var exerciseRPEContainer: LinearLayout? = null
    var exerciseRPEField: EditText? = null
    var exerciseTempoContainer: LinearLayout? = null
    var exerciseTempoField: EditText? = null
    var exerciseRIRContainer: LinearLayout? = null
    var exerciseRIRField: EditText? = null


    /**
     * Fields Type + Kcal
     * */

    var typeKcalFields: View? = null

    /**
     * Fields Type + Distance
     * */

    var typeDistanceFields: View? = null

    /**
     * Fields Type + Time
     * */

    var typeTimeFields: View? = null
    /**
     * initUI must run before setTheme, because setTheme tints the save button that initUI finds.
     */
    init {
        initUI()
        setTheme()
    }


    private fun initUI() {
        // controller.view is non-null only between onCreateView and onDestroyView, so every lookup
        // here assumes the presenter is built inside that window.
        headerTitle = controller.view!!.findViewById(R.id.header_main_title)
        headerBackBtn = controller.view!!.findViewById(R.id.back_btn)

        exerciseNameField = controller.view!!.findViewById(R.id.edit_exercise_name_edittext)

        exerciseNotesContainer  = controller.view!!.findViewById(R.id.edit_exercise_notes_container)
        exerciseNotesField  = controller.view!!.findViewById(R.id.edit_exercise_notes_edittext)

        saveBtn  = controller.view!!.findViewById(R.id.edit_exercise_save_btn)

        // These five group views are only toggled visible in setFieldsBasedOnType; the edit texts
        // inside them are found directly from the root view below.
        typeSetsAndRepsFields = controller.view!!.findViewById(R.id.edit_exercise_sets_reps_fields)
        typeRepsFields = controller.view!!.findViewById(R.id.edit_exercise_reps_fields)
        typeKcalFields = controller.view!!.findViewById(R.id.edit_exercise_kcal_fields)
        typeDistanceFields = controller.view!!.findViewById(R.id.edit_exercise_distance_fields)
        typeTimeFields = controller.view!!.findViewById(R.id.edit_exercise_time_fields)

        exerciseSetsContainer = controller.view!!.findViewById(R.id.edit_exercise_sets_container)
        exerciseSetsField = controller.view!!.findViewById(R.id.edit_exercise_sets_edittext)
        exerciseRepsContainer = controller.view!!.findViewById(R.id.edit_exercise_reps_container)
        exerciseRepsField = controller.view!!.findViewById(R.id.edit_exercise_reps_edittext)
        exerciseIntensityContainer = controller.view!!.findViewById(R.id.edit_exercise_intensity_container)
        exerciseIntensityField = controller.view!!.findViewById(R.id.edit_exercise_intensity_edittext)
        exerciserestPeriodContainer = controller.view!!.findViewById(R.id.edit_exercise_rest_period_container)
        exerciserestPeriodField = controller.view!!.findViewById(R.id.edit_exercise_rest_period_edittext)
        exerciseRPEContainer = controller.view!!.findViewById(R.id.edit_exercise_rpe_container)
        exerciseRPEField = controller.view!!.findViewById(R.id.edit_exercise_rpe_edittext)
        exerciseTempoContainer = controller.view!!.findViewById(R.id.edit_exercise_tempo_container)
        exerciseTempoField = controller.view!!.findViewById(R.id.edit_exercise_tempo_edittext)
        exerciseRIRContainer = controller.view!!.findViewById(R.id.edit_exercise_rir_container)
        exerciseRIRField = controller.view!!.findViewById(R.id.edit_exercise_rir_edittext)
        headerTitle?.text = "Edit Exercise Instruction"
    }


    private fun setTheme() {
        // When the theme manager reports no accent color, the button keeps its tint from the
        // layout. Otherwise toInt() gives the packed color int that ColorStateList.valueOf
        // expects.
        val accentColor = KIOThemeManager.shared.accentColor()
        if (accentColor != null) {
            val accent = accentColor.toInt()
            saveBtn?.backgroundTintList = ColorStateList.valueOf(accent)
        }
    }

    /**
     * Only ever sets a group to VISIBLE and never hides the others, so what the remaining groups
     * show depends on their visibility in the layout. A null or unmatched type reveals nothing.
     * Example: a SetsReps exercise reveals just the sets, reps, intensity and rest period group.
     */
    fun setFieldsBasedOnType(exerciseType: Int?)
    {
        if (exerciseType == KIOSingleExerciseType.SetsReps.value)
        {
            typeSetsAndRepsFields?.visibility = View.VISIBLE
        } else if (exerciseType == KIOSingleExerciseType.Reps.value)
        {
            typeRepsFields?.visibility = View.VISIBLE
        } else if (exerciseType == KIOSingleExerciseType.Time.value)
        {
            typeTimeFields?.visibility = View.VISIBLE
        } else if (exerciseType == KIOSingleExerciseType.Distance.value)
        {
            typeDistanceFields?.visibility = View.VISIBLE
        } else if (exerciseType == KIOSingleExerciseType.Kcal.value)
        {
            typeKcalFields?.visibility = View.VISIBLE
        }

    }

}
