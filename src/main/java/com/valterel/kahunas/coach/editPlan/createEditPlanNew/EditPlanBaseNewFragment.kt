/*
 * Base screen for creating or editing a workout plan. On view creation it gets a view model, loads
 * the "type", "forClient" and "plan" arguments into it and requests tags. It then calls the
 * overridable hooks initUI, setTheme, initTargets and setData, in that order. Subclasses assign
 * the nullable view fields, so theming and validation only touch fields they set. Saving checks
 * the inputs, may ask about client notification, uploads through the view model and goes back on
 * success.
 */
package com.valterel.kahunas.coach.editPlan.createEditPlanNew

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.uiUtils.Section

open class EditPlanBaseNewFragment : Fragment() {
    var viewModel: EditPlanNewViewModel? = null

    var titleField: EditText? = null

    var notesField: EditText? = null

    var tagsAutoComplete: MultiAutoCompleteTextView? = null

    var saveButton: Button? = null

    /**
     * Disabling the button while an upload runs blocks a second tap from starting another save;
     * nothing happens if no button was assigned.
     */
    fun setLoading(loading: Boolean) {
        saveButton?.isEnabled = !loading
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping the view model to this fragment keeps it across recreation, but type is
        // reassigned from the arguments every time.
        viewModel = ViewModelProvider(this)[EditPlanNewViewModel::class.java].apply {
            type = arguments?.getSerializable("type") as? Section
        }

        viewModel?.forClient = arguments?.getBoolean("forClient") ?: false

        // The "plan" argument is parsed only when the view model has no plan yet, so edits held in
        // a retained view model are not overwritten.
        if (viewModel?.currentPlan?.value == null) {
            arguments?.getString("plan")?.let {
                viewModel?.setCurrentPlanFromJson(it)
            }
        }

        // Only a failed tag request is surfaced here; success needs no handling in this class.
        viewModel?.getTags { errorMessage ->
            if (errorMessage != null) {
                activity?.let {
                    Extensions.showFailureMessage(it, errorMessage)
                }
            }
        }

        // initUI runs first so subclasses create the fields before setTheme colors them.
        initUI()
        setTheme()
        initTargets()
        setData()
    }

    open fun initUI() {

    }

    open fun setData() {
        // A null plan, a non-WorkoutPlan value or a plan without uuid all count as new and get
        // "Create program".
        if ((viewModel?.currentPlan?.value as? WorkoutPlan)?.uuid == null) {
            requireView().findViewById<TextView>(R.id.title_text_view).text = "Create program"
        } else {
            requireView().findViewById<TextView>(R.id.title_text_view).text = "Edit program"
        }
    }

    open fun setTheme() {
        // With a null accent color, the fields keep their default colors.
        val color = KIOThemeManager.shared.accentColor()
        color?.let {
            titleField?.setCursorColor(this.requireContext(), it)
            notesField?.setCursorColor(this.requireContext(), it)
            tagsAutoComplete?.setCursorColor(this.requireContext(), it)
            saveButton?.setTextColor(it)
        }
    }

    fun savePlanPressed(
        isFromDocumentPlan: Boolean = false,
        addFile : (isAddPressed : Boolean)->Unit) {

        // A null or empty title only sets an inline error and stops before any other check.
        if (titleField?.text.isNullOrEmpty()) {
            titleField?.error = getString(R.string.field_is_required)
            return
        }

        // Document plans need at least one attachment and other plans a non-empty description.
        // With a null view model both checks pass.
        if(isFromDocumentPlan){
            if(viewModel?.attachments?.isEmpty() == true){
                activity?.showAlert(
                    "Error",
                    "Please Add File this field is required.",
                    "Add",
                    { dialogInterface: DialogInterface, which: Int ->
                        addFile(true)
                        // Choosing "Add" hands control back to the caller with true before the
                        // dialog closes.
                        dialogInterface.dismiss()
                    },
                    negativeTitle = "Ok",
                    negativeAction = { dialogInterface: DialogInterface, which: Int ->
                        dialogInterface.dismiss()
                    }
                )
                return
            }
        }else {
            // Only an empty description blocks saving; a missing one does not
            if ((viewModel?.currentPlan?.value as? WorkoutPlan)?.long_desc?.isEmpty() == true) {
                activity?.showAlert(
                    "Error",
                    "Please add Workout Content this field is required.",
                    "Ok",
                    { dialogInterface: DialogInterface, which: Int ->
                        dialogInterface.dismiss()
                    }
                )
                return
            }
        }

        // Both answers save, differing only in whether the client is notified.
        if (viewModel?.forClient == true) {
            activity?.showAlert("Edit Plan",
                "Do you want to notify your client that this plan has been updated?",
                "Yes",
                { _, _ ->
                    savePlan(true)
                },
                negativeTitle = "No",
                negativeAction = { _, _ ->
                    savePlan(false)
                })
        } else {
            savePlan(false)
        }

    }

    fun savePlan(notify: Boolean) {
        setLoading(true)

        // The button is re-enabled whatever the outcome. On success the screen closes through
        // onBackPressed, and if the activity is gone nothing is shown.
        viewModel?.uploadPDFSimplePlan(requireContext(), notify) {errorMessage ->
            setLoading(false)
            activity?.let {
                if (errorMessage != null) {
                    Extensions.showFailureMessage(it, errorMessage)
                } else {
                    it.onBackPressed()
                }
            }
        }
    }

    /**
     * Empty by default, for subclasses to override.
     */
    open fun initTargets() {}
}
