/*
 * Drives the check-in fill screen. onViewCreated builds the view model through an overridable
 * hook, fetches the form unless the view model already holds one, and then builds one row per
 * field. Every edit goes through the view model's setAnswer, which rewrites the draft at once;
 * restoreDraft runs only right after a fresh fetch. Submitting serialises the answered fields,
 * clears the draft on success, starts the photo upload for the uuid the server returns and
 * navigates up. The open members are the hooks FillDailyCheckInFragment overrides.
 */
package com.valterel.kahunas.checkIn.fillCheckIn

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOBunnyUploadManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckInForm
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import java.io.File

/**
 * Fills the check-in form passed as "checkInForm" (JSON; "isQnA" for the first questionnaire):
 * a text field per question, radio rows for single-choice ones. Each answer is kept as a draft
 * at once; Submit sends them, then the upload manager sends the photos added.
 */
open class FillCheckInFragment : Fragment() {

    /**
     * Assigned in onViewCreated. submit and the click handlers rely on it being set there first.
     */
    lateinit var viewModel: FillCheckInViewModel

    protected open fun createViewModel(): FillCheckInViewModel =
        ViewModelProvider(this).get(FillCheckInViewModel::class.java)

    /**
     * Only its uuid and user_name are used here; the fields always come from loadForm.
     */
    protected open fun formToFill(): KIOCheckInForm? =
        Gson().fromJson(arguments?.getString("checkInForm"), KIOCheckInForm::class.java)

    protected open fun submit(fields: String, callback: ApiHelper.ApiRequestCallback) =
        ApiClient.submitCheckIn(viewModel.checkInForm.value?.uuid ?: "", fields, viewModel.isQnA, callback)

    protected open fun clearDraft() = FillCheckInViewModel.clearScreenCache()

    // Daily check-ins carry no photos.
    protected open val takesPhotos = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_fill_check_in, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = createViewModel()
        // A missing arguments bundle or a missing key both give false.
        viewModel.isQnA = arguments?.getBoolean("isQnA") ?: false
        val passed = formToFill()
        view.findViewById<TextView>(R.id.header_main_title).text = passed?.user_name ?: ""
        view.findViewById<View>(R.id.back_btn).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<View>(R.id.submit_button).setOnClickListener { submitPressed() }
        val attachments = AttachmentsHelper(this)
        view.findViewById<View>(R.id.add_photos_button).apply {
            visibility = if (takesPhotos) View.VISIBLE else View.GONE
            setOnClickListener {
                // Picked items without a media path are dropped. The thumbnails are redrawn from
                // the whole list each time.
                attachments.attachFile(KIOFileType.Photo) { picked ->
                    viewModel.photos.addAll(picked.mapNotNull { it.miMedia?.mediaPath })
                    showPhotos()
                }
            }
        }
        showPhotos()
        // The view model outlives the view, for example on rotation. A form already loaded is
        // redrawn with the answers in memory instead of being fetched again.
        if (viewModel.checkInForm.value == null) loadForm(passed?.uuid) else showFields()
    }

    private fun loadForm(uuid: String?) {
        ApiClient.checkInForm(uuid ?: "", object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // Unparsable data gives a null form. The screen then shows no fields, restoreDraft
                // does nothing and Submit is ignored.
                val form = try {
                    Gson().fromJson(response?.data, KIOCheckInForm::class.java)
                } catch (e: Exception) {
                    null
                }
                viewModel.checkInForm.value = form
                // Must come after the form is set, because restoreDraft keeps only a draft whose
                // uuid matches. It must also come before showFields, so the rows open with the
                // draft's answers.
                viewModel.restoreDraft()
                showFields()
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                activity?.showFailureMessage(message)
            }
        })
    }

    private fun showFields() {
        val container = view?.findViewById<LinearLayout>(R.id.fields_container) ?: return
        // Clears the rows first, so calling it again never duplicates rows or their text watchers.
        container.removeAllViews()
        viewModel.checkInForm.value?.fields?.forEach { field ->
            val row = layoutInflater.inflate(R.layout.item_fill_check_in_field, container, false)
            row.findViewById<TextView>(R.id.title_text_view).text = field.label ?: ""
            // Answers are keyed by label. Two fields with the same label share one answer, and a
            // field with a null label never stores one.
            val answer = viewModel.answers[field.label]
            val input = row.findViewById<EditText>(R.id.answer_edit_text)
            val radios = row.findViewById<RecyclerView>(R.id.radio_recycler_view)
            if (field.type == "radio") {
                input.visibility = View.GONE
                radios.layoutManager = LinearLayoutManager(context)
                // Choosing an option saves it as the answer, and selectedText preselects any
                // restored answer.
                radios.adapter = RadioInputAdapter(field.options ?: ArrayList()) { viewModel.setAnswer(field.label, it) }
                    .apply { selectedText = answer }
            } else {
                radios.visibility = View.GONE
                if (field.type == "number" || field.type == "weight") {
                    input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                }
                // Called before the watcher is attached, so filling in a restored answer does not
                // rewrite the draft.
                input.setText(answer ?: "")
                input.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        viewModel.setAnswer(field.label, s?.toString() ?: "")
                    }
                })
            }
            container.addView(row)
        }
    }

    private fun showPhotos() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.photos_text_view).apply {
            // The count is formatted into the string resource, and the line is hidden while no
            // photos are attached.
            text = getString(R.string.check_in_photos_attached, viewModel.photos.size)
            visibility = if (viewModel.photos.isEmpty()) View.GONE else View.VISIBLE
        }
        val row = view.findViewById<LinearLayout>(R.id.photos_container)
        row.removeAllViews()
        // Each thumbnail is a 64 dp square; at density 3 that is 192 px.
        val size = (64 * resources.displayMetrics.density).toInt()
        viewModel.photos.forEach { path ->
            val thumbnail = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            row.addView(thumbnail, LinearLayout.LayoutParams(size, size))
            Glide.with(this).load(File(path)).into(thumbnail)
        }
    }

    private fun submitPressed() {
        // Nothing is sent until a form has loaded.
        if (viewModel.checkInForm.value == null) return
        // Every field of the form is sent, and an unanswered one carries a null value.
        submit(Gson().toJson(viewModel.answeredFields()), object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // The draft is cleared only on success. A failure keeps it, so the answers survive
                // a retry.
                clearDraft()
                // The photos go to the check-in just made; the client home shows how far they have got.
                response?.data?.takeIf { it.isJsonObject }?.asJsonObject?.get("uuid")?.asString?.let {
                    KIOBunnyUploadManager.shared.uploadCheckInPhotos(it, viewModel.photos)
                }
                // Clearing the draft and starting the upload above still happen when the fragment
                // is no longer attached; only the navigation and the alert are skipped.
                val activity = activity ?: return
                activity.topNavController().navigateUp()
                activity.showAlert(message = response?.message ?: "Submitted", positiveButton = "Ok",
                    positiveAction = { dialog, _ -> dialog.dismiss() })
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                activity?.showFailureMessage(message)
            }
        })
    }
}
