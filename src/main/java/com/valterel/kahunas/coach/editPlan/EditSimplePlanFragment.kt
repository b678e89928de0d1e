/*
 * Edits a plan's title and a single free-text body. initUI looks up the views, and initTargets
 * wires the back and save buttons and two text watchers. The watchers write each keystroke
 * straight into the view model's current plan, so the plan object changes while the user types,
 * not only when save is pressed. setData fills the fields from that plan, turning stored line
 * breaks into displayed ones. If initUI has not run, the safe calls in initTargets and setTheme
 * skip the fields.
 */
package com.valterel.kahunas.coach.editPlan

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.setCursorColor

class EditSimplePlanFragment : EditPlanBaseFragment() {

    /**
     * Stays null until initUI finds it, like the inherited title field and save button.
     */
    var contentField: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.edit_simple_p_lan_fragment, container, false)
    }

    override fun initUI() {
        saveButton = requireView().findViewById(R.id.save_button)
        titleField = requireView().findViewById(R.id.title_input_text)
        contentField = requireView().findViewById(R.id.content_input_text)
    }

    override fun initTargets() {

        val backButton = requireView().findViewById<ImageButton>(R.id.back_button)
        backButton.setOnClickListener { activity?.onBackPressed() }

        saveButton?.setOnClickListener {
            savePlanPressed()
        }

        // The cast to KIOPlan gives null when the current plan is another type, and then the edit
        // is dropped.
        titleField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {

                val plan = viewModel?.currentPlan?.value as? KIOPlan
                plan?.apply {
                    title = s.toString()
                }
            }
        })

        contentField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {

                // This watcher also fires on the setText calls in setData, so loading a plan
                // rewrites workout_plans_simple from the displayed text. Text loaded from
                // introduction_text is copied into it in the same way.
                val plan = viewModel?.currentPlan?.value as? KIOWorkoutPlan
                plan?.apply {
                    // Line breaks are stored as HTML
                    workout_plans_simple = s.toString().replace("\n","<br>")
                }
            }
        })
    }

    override fun setTheme() {

        KIOThemeManager.shared.accentColor()?.let { color ->
            requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(color)

            titleField?.let { setCursorColor(it, requireContext(), color) }
            contentField?.let { setCursorColor(it, requireContext(), color) }

            saveButton?.setTextColor(color)

        }
    }

    override fun setData() {
        super.setData()
        val plan = viewModel?.currentPlan?.value as? KIOWorkoutPlan
        if (plan != null) {
            // Setting the title here triggers the title watcher, which writes the same value back
            // to the plan.
            titleField?.setText(plan?.title ?: "")

            // Prefer the simple plan text, fall back to the introduction text
            val subText = plan?.workout_plans_simple
            if (subText?.isNotEmpty() == true) {
                // For "a\nb" the text becomes "a<br>b", which Html.fromHtml shows as two lines.
                contentField?.setText(Html.fromHtml(subText.replace("\n", "<br>")))
            } else {
                val inroSubText = plan?.introduction_text
                if(inroSubText?.isNotEmpty() == true) {
                    contentField?.setText(Html.fromHtml(inroSubText.replace("\n", "<br>")))
                } else {
                    // Clears any text left from an earlier plan when neither source has content.
                    contentField?.setText("")
                }
            }
        }
    }
}
