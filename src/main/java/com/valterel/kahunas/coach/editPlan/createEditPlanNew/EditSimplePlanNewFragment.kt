/*
 * A screen for editing a plan's title, tags, summary, long content and document attachments.
 * initUI looks up the views, builds the attachment adapter and seeds the attachment list;
 * initTargets, setTheme and setData then work on those fields and do nothing where they are still
 * null. The text watchers write each edit straight into the view model's current plan when it is a
 * WorkoutPlan, so that plan object is the state shared between the fields and saving. The view
 * model's attachments list feeds the adapter, which is refreshed after every add or delete.
 */
package com.valterel.kahunas.coach.editPlan.createEditPlanNew

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.MultiAutoCompleteTextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.viewPlanContainer.DocumentAttachmentsAdapter

class EditSimplePlanNewFragment : EditPlanBaseNewFragment() {
    var contentField: EditText? = null
    var workoutSummaryField: EditText? = null
    /**
     * Shows viewModel.attachments; the delete callback it is given passes a row position to
     * deleteDocPressed.
     */
    var adapter: DocumentAttachmentsAdapter? = null
    var attachmentsHelper: AttachmentsHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_edit_simple_plan_new, container, false)
    }

    override fun initUI() {
        // Needs the view from onCreateView; the !! throws if this runs before the view exists or
        // after it is destroyed.
        saveButton = view!!.findViewById(R.id.save_button) as Button
        titleField = view!!.findViewById(R.id.title_input_text) as EditText
        workoutSummaryField = view!!.findViewById(R.id.workout_summary_input_text) as EditText
        contentField = view!!.findViewById(R.id.content_input_text) as EditText
        tagsAutoComplete = view!!.findViewById(R.id.tags_auto_complete) as MultiAutoCompleteTextView
        // The adapter uses the view model's section and falls back to Section.WorkoutPlans when
        // there is no view model.
        this.adapter = DocumentAttachmentsAdapter(viewModel?.type ?: Section.WorkoutPlans) { position ->
            deleteDocPressed(position)
        }
        val recyclerView: RecyclerView = view!!.findViewById(R.id.recycler_view) as RecyclerView
        recyclerView.adapter = this.adapter

        // Seeding happens only while the list is empty, so a rebuilt view keeps attachments
        // already added or removed in this view model.
        if (viewModel?.attachments.isNullOrEmpty()) {
            val model = viewModel?.currentPlan?.value as? KIOPlan
            val attachments = model?.attachments ?: emptyList()
            viewModel?.attachments?.addAll(attachments)
        }
        adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())
        attachmentsHelper = AttachmentsHelper(this)

        // Keep the parent from stealing the scroll gesture while the content field is touched
        contentField?.setOnTouchListener(View.OnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Masking with ACTION_MASK drops the pointer-index bits, so any lifting finger matches
            // ACTION_UP and lets the parent intercept again; returning false leaves cursor
            // placement and scrolling to the EditText.
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        })
    }

    override fun initTargets() {
        view!!.findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }
        saveButton?.setOnClickListener {
            savePlanPressed {

            }
        }
        view!!.findViewById<Button>(R.id.add_item_button).setOnClickListener {
            addFile()
        }
        titleField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Edits are dropped when the current plan is not a WorkoutPlan. Text set from setData
            // also passes through here and is written back.
            override fun afterTextChanged(s: Editable?) {
                (viewModel?.currentPlan?.value as? WorkoutPlan)?.let { model ->
                    model.title = s.toString()
                }
            }
        })
        tagsAutoComplete?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Tags are parsed again on every change, so the model always holds the parsed form of
            // the whole field.
            override fun afterTextChanged(s: Editable?) {
                (viewModel?.currentPlan?.value as? WorkoutPlan)?.let { model ->
                    model.tags = refotmatTags(s.toString())
                }
            }
        })
        workoutSummaryField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                (viewModel?.currentPlan?.value as? WorkoutPlan)?.let { model ->
                    model.short_desc = s.toString()
                }
            }
        })
        contentField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // If this watcher is attached when setData fills the field, long_desc is overwritten
            // with the plain text shown rather than the stored HTML.
            override fun afterTextChanged(s: Editable?) {
                (viewModel?.currentPlan?.value as? WorkoutPlan)?.let { model ->
                    model.long_desc = s.toString()
                }
            }
        })
    }

    /**
     * Strips all spaces and then at most one trailing comma before splitting. For example, "legs,
     * arms, " becomes "legs,arms," and then "legs,arms", which gives ["legs", "arms"]. Spaces
     * inside a tag go too: "leg day" becomes "legday". An empty field gives a one-element list
     * holding "". "a,," gives ["a", ""].
     */
    private fun refotmatTags(tagsString: String): List<String> {
        val tagsWithSpaceReplaced  = tagsString.replace(" ", "")
        val tagsWithoutTrailingComma = if (tagsWithSpaceReplaced.isBlank() || (tagsWithSpaceReplaced.isNotEmpty() && (tagsWithSpaceReplaced.last().toString()) != ","))
            tagsWithSpaceReplaced
        else tagsWithSpaceReplaced.substring(0, tagsWithSpaceReplaced.length - 1)

        return tagsWithoutTrailingComma.split(",")
    }

    override fun setTheme() {
        // Nothing is tinted when no accent color is set, so the layout's own colors stay.
        KIOThemeManager.shared.accentColor()?.let { accentColor ->
            view!!.findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(accentColor)
            titleField?.let {
                it.setCursorColor(requireContext(), accentColor)
            }
            tagsAutoComplete?.let {
                it.setCursorColor(requireContext(), accentColor)
            }
            workoutSummaryField?.let {
                it.setCursorColor(requireContext(), accentColor)
            }
            contentField?.let {
                it.setCursorColor(requireContext(), accentColor)
            }

            saveButton?.setTextColor(accentColor)
            view!!.findViewById<Button>(R.id.add_item_button).backgroundTintList = ColorStateList.valueOf(accentColor)
        }
    }

    override fun setData() {
        super.setData()
        val model = viewModel?.currentPlan?.value as? WorkoutPlan
        if (model != null) {
            titleField?.setText(model.title ?: "")
            tagsAutoComplete?.let {
                // Tags are joined with commas and parsed as HTML, so stored entities appear as
                // their characters.
                val fulltag = model.tags?.joinToString(",") ?: ""
                it.setText(Html.fromHtml(fulltag))
            }
            workoutSummaryField?.setText(model.short_desc ?: "")

            contentField?.let {
                var longDesc: String = model.long_desc ?: ""
                // Removes the Unicode left-to-right embedding (U+202A) and
                // pop-directional-formatting (U+202C) marks. ignoreCase has no effect on these
                // characters.
                longDesc = longDesc.replace(oldValue = "\u202A", newValue = "", ignoreCase = true)
                longDesc = longDesc.replace(oldValue = "\u202C", newValue = "", ignoreCase = true)
                // HTML parsing collapses raw newlines, so they are turned into <br> first.
                // toString() then drops all markup and leaves plain text: "a\nb" becomes "a<br>b"
                // and then "a\nb" again.
                longDesc = longDesc.replace(oldValue = "\n", newValue = "<br>")
                it.setText(HtmlCompat.fromHtml(longDesc, HtmlCompat.FROM_HTML_MODE_LEGACY).toString())
            }
            // Plan media are appended after whatever the attachments list already holds, once per
            // view model so a rebuilt view adds no duplicates. Each one is flagged alreadyExists.
            model.media?.takeIf { viewModel?.mediaAdded == false }?.forEach { it ->
                viewModel?.attachments?.add(KIOAttachment(fileUrl = it?.file_url ?: "", name = it?.file_name ?: "", uuid = it?.uuid ?: "", alreadyExists = true))
            }
            // The flag is set even when the plan has no media, so later calls never append media.
            viewModel?.mediaAdded = true
            adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())
            // Each emission replaces the suggestion adapter with the latest tag list; observing
            // with viewLifecycleOwner stops updates when the view is destroyed.
            viewModel?.tagsCouch?.observe(viewLifecycleOwner) {
                it?.tags?.let { it1 -> setUpTags(it1) }
            }
        }
    }

    private fun setUpTags(tags: List<String>) {
        // The adapter's list drives the suggestion dropdown for the comma-separated field.
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, tags)
        tagsAutoComplete?.setAdapter(adapter)
        // CommaTokenizer completes only the text after the last comma and ends the chosen tag with
        // ", ". refotmatTags later removes that space.
        tagsAutoComplete?.setTokenizer(MultiAutoCompleteTextView.CommaTokenizer())
    }

    private fun addFile() {
        // Picked files arrive through the callback and are appended after the existing
        // attachments, so adapter positions stay in line with the list.
        attachmentsHelper?.attachFile(KIOFileType.Document) {
            viewModel?.attachments?.addAll(it)
            adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())
        }
    }

    /**
     * Deletion runs only from the dialog's Delete button; Cancel just closes the dialog.
     */
    fun deleteDocPressed(position: Int) {
        activity?.let {
            Extensions.showAlert(
                    context = it,
                    title = "Delete this document",
                    positiveButtonTitle1 = "Delete",
                    positiveClick1 = { dialog, which ->
                        dialog.dismiss()
                        deleteDoc(position)
                    },
                    negativeButtonTitle = "Cancel",
                    negativeClick = { dialog, which ->
                        dialog.dismiss()
                    }
            )
        }
    }

    fun deleteDoc(position: Int) {
        // The position must be a valid index into viewModel.attachments, or get throws.
        val attachment = viewModel?.attachments?.get(position)
        // The callback only clears the loading state and shows any error message.
        viewModel?.dellMedia(attachment as KIOAttachment) { errorMessage ->
            setLoading(false)
            errorMessage?.let {
                activity?.let { it1 -> Extensions.showFailureMessage(activity = it1, message = errorMessage) }
            }
        }
        // The entry is removed at once, without waiting for dellMedia's callback, so the adapter
        // reflects the removal right away.
        viewModel?.attachments?.removeAt(position)
        adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())
    }
}
