/*
 * Edits a plan made of documents: a title field, a comma-separated tag field with suggestions, and
 * a list of file attachments that the user can add to or delete from. The view model's attachments
 * list is shared state. Every add or delete changes that list and then pushes the whole list into
 * the adapter again. Text edits are written straight into the view model's current plan as the
 * user types. Server media are copied into the attachment list once per view model, guarded by its
 * mediaAdded flag.
 */
package com.valterel.kahunas.coach.editPlan.createEditPlanNew

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.MultiAutoCompleteTextView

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

class EditDocumentPlanNewFragment: EditPlanBaseNewFragment() {

    var adapter : DocumentAttachmentsAdapter? = null
    var attachmentsHelper: AttachmentsHelper? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        return inflater.inflate(R.layout.fragment_edit_document_plan_new, container, false)
    }

    override fun initUI() {
        saveButton = requireView().findViewById(R.id.save_button)
        titleField = requireView().findViewById(R.id.title_input_text)
        tagsAutoComplete = requireView().findViewById(R.id.tags_auto_complete)
        notesField = null

        val pos = viewModel?.currentPlan?.value as? KIOPlan

        val type = viewModel?.type ?: Section.WorkoutPlans


        // The adapter's row callback passes the tapped position to the delete confirmation, not to
        // the delete itself.
        adapter = DocumentAttachmentsAdapter( type) { position ->
            deleteDocPressed(position)
        }

        val recyclerView: RecyclerView = requireView().findViewById(R.id.recycler_view)
        recyclerView.adapter = adapter

        // The plan's own attachments are copied in only when the view model's list is empty, so
        // attachments gathered earlier are kept when the view is rebuilt.
        if (viewModel?.attachments.isNullOrEmpty() && pos?.attachments != null) viewModel?.attachments?.addAll(pos!!.attachments!!)

        adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())

        attachmentsHelper = AttachmentsHelper(this)
    }

    override fun initTargets() {
        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        // Pressing save stores the plan first and opens the file picker only when the result is
        // exactly true; a false or null result skips the picker.
        saveButton?.setOnClickListener {
            savePlanPressed(true) { success ->
                if (success == true) {
                    addFile()
                }
            }
        }

        val addItemButton = requireView().findViewById<Button>(R.id.add_item_button)
        addItemButton?.setOnClickListener {
            addFile()
        }

        titleField?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each keystroke writes the full title into the current plan; a plan that is not a
            // WorkoutPlan is left unchanged.
            override fun afterTextChanged(s: Editable?) {
                val pos = viewModel?.currentPlan?.value as? WorkoutPlan
                pos?.title = s.toString()
            }
        })
        tagsAutoComplete?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val pos = viewModel?.currentPlan?.value as? WorkoutPlan
                // The tag list is rebuilt from the whole field text on every change.
                pos?.tags = refotmatTags(s.toString())
            }
        })
    }

    override fun setTheme() {
        super.setTheme()

        val accentColor = KIOThemeManager.shared.accentColor()

        // Tinting happens only when an accent color exists; otherwise the layout's default colors
        // stay.
        accentColor?.toInt()?.let { color ->
            //back button
            val backButton = requireView().findViewById<ImageButton>(R.id.back_button)
            backButton.imageTintList = ColorStateList.valueOf(color)
            //add item button
            val addItemButton = requireView().findViewById<Button>(R.id.add_item_button)
            addItemButton.backgroundTintList = ColorStateList.valueOf(color)

            //fields
            titleField?.let { setCursorColor(it, requireContext(), color) }
            tagsAutoComplete?.let { setCursorColor(it, requireContext(), color) }
        }
    }

    override fun setData() {
        super.setData()
        val WorkoutPlanPos = viewModel?.currentPlan?.value as? WorkoutPlan ?: return

        titleField?.setText(WorkoutPlanPos.title ?: "")

        val tags = WorkoutPlanPos.tags?.joinToString (",")
        // Tags are joined with commas and passed through Html.fromHtml, so HTML entities in tag
        // text are shown decoded; with no tags the field is set to an empty string.
        tagsAutoComplete?.setText(Html.fromHtml(tags ?: ""))

        // Each server media item becomes an attachment marked as saved on the server; missing URL,
        // name or uuid become empty strings. Only once per view model, so a rebuilt view adds no
        // duplicates.
        val allAttachments = WorkoutPlanPos.media.takeIf { viewModel?.mediaAdded == false }
        viewModel?.mediaAdded = true
        allAttachments?.forEach { media ->
            viewModel?.attachments?.add(KIOAttachment(fileUrl = media?.file_url ?: "", name = media?.file_name ?: "", uuid = media?.uuid ?: "", alreadyExists = true))
        }

        // Refreshing here shows both the seeded attachments and any added server media.
        adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())

        // Observing with viewLifecycleOwner ties the observer to this view, so a rebuilt view does
        // not keep feeding a destroyed one.
        viewModel?.tagsCouch?.observe(viewLifecycleOwner) {
            it?.tags?.let { tags -> setUpTags(tags) }
        }
    }

    /**
     * A null list removes the suggestion adapter. The CommaTokenizer makes each suggestion replace
     * only the text after the last comma.
     */
    private fun setUpTags(tags: List<String>?) {
        val adapter = if (tags != null) ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, tags) else null
        tagsAutoComplete?.setAdapter(adapter)

        tagsAutoComplete?.setTokenizer(MultiAutoCompleteTextView.CommaTokenizer())
    }

    /**
     * Spaces are removed everywhere and one trailing comma is dropped: "a, b ,c," becomes "a,b,c",
     * which gives [a, b, c]. An empty field gives a list with one empty string, and "a,," gives
     * [a, ""].
     */
    private fun refotmatTags(tagsString: String) : List<String> {
        var temp = tagsString.replace(" ", "")
        if(temp.isNotEmpty() && temp.last().toString() == ",") temp = temp.substring(0, temp.length - 1)

        return temp.split(",")
    }

    fun addFile() {
        // Picked files are appended to the shared list, and the adapter is then refreshed with the
        // whole list.
        attachmentsHelper?.attachFile(type = KIOFileType.Document) { listOfFiles ->
            viewModel?.attachments?.addAll(listOfFiles)

            adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())
        }
    }

    fun deleteDocPressed(position: Int) {
        activity?.let {
            // Only the Delete button goes on to deleteDoc; Cancel just closes the dialog.
            Extensions.showAlert(activity = it,
                title = "Delete this document",
                leftButtonTitle = "Delete",
                leftButtonAction = { dialog, _ ->
                    dialog.dismiss()
                    deleteDoc(position)
                }, rightButtonTitle = "Cancel", rightButtonAction = { dialog, _ ->
                    dialog.dismiss()
                }, extraButtonTitle = null, extraButtonAction = null
            )
        }
    }

    /**
     * The position must be a valid index in the attachments list, or the get call throws. The
     * delete request is sent, but the row is removed locally and the adapter refreshed at once,
     * before the callback runs. The callback only clears the loading state and shows any error.
     */
    fun deleteDoc(position: Int) {
        val attachment = viewModel?.attachments?.get(position)

        viewModel?.dellMedia(attachment as KIOAttachment) { error ->
            setLoading(false)

            if (error != null) activity?.let { Extensions.showFailureMessage(it, error) }
        }

        viewModel?.attachments?.removeAt(position)
        adapter?.updateArrayItems(viewModel?.attachments ?: arrayListOf())
    }
}
