package com.valterel.kahunas.coach.editPlan

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.uiUtils.Section

/**
 * Base of the old-API plan editors: reads "type" (Section) and "plan" (JSON), then lets the
 * subclass find its views (initUI), colour them (setTheme), wire them (initTargets) and fill them
 * (setData).
 */
open class EditPlanBaseFragment : Fragment() {
    var viewModel: EditPlanViewModel? = null

    var saveButton: Button? = null

    var titleField: EditText? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this)[EditPlanViewModel::class.java].apply {
            type = arguments?.getSerializable("type") as? Section
        }
        // A retained view model keeps the edits made so far.
        if (viewModel?.currentPlan?.value == null) {
            arguments?.getString("plan")?.let { viewModel?.setCurrentPlanFromJson(it) }
        }

        initUI()
        setTheme()
        initTargets()
        setData()
    }

    open fun initUI() {}

    open fun initTargets() {}

    open fun setTheme() {}

    open fun setData() {
        val isNew = (viewModel?.currentPlan?.value as? KIOPlan)?.uuid == null
        view?.findViewById<TextView>(R.id.title_text_view)?.text = if (isNew) "Create plan" else "Edit plan"
    }

    // Saves once the title is filled in, then leaves the screen.
    fun savePlanPressed() {
        if (titleField?.text.isNullOrEmpty()) {
            titleField?.error = getString(R.string.field_is_required)
            return
        }
        saveButton?.isEnabled = false
        viewModel?.savePlan { errorMessage ->
            saveButton?.isEnabled = true
            activity?.let {
                if (errorMessage != null) Extensions.showFailureMessage(it, errorMessage) else it.onBackPressed()
            }
        }
    }
}
