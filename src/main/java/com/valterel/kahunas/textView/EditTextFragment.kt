/*
 * Lets the user edit one block of text and save it for the current user. On view creation the
 * fragment fills its own TextViewViewModel from the arguments, but only where the model is still
 * empty. It then shows the title and text and applies the accent color. Save reads the edited text
 * and sends it as notes or cardio notes, depending on the section type. On success it shows an
 * alert whose button pops the top navigation stack.
 */
package com.valterel.kahunas.textView

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

class EditTextFragment : Fragment() {
    private lateinit var viewModel: TextViewViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_edit_text, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment. Arguments are copied only into empty fields,
        // so values the model already holds when the view is recreated are kept rather than reset
        // from the arguments.
        viewModel = ViewModelProvider(this).get(TextViewViewModel::class.java)
        if (viewModel.text.isNullOrEmpty()) {
            viewModel.text = arguments?.getString("text") ?: ""
        }
        if (viewModel.title.isNullOrEmpty()) {
            viewModel.title = arguments?.getString("title") ?: ""
        }
        // The type check also gates the user parse, so the JSON user argument is read only while
        // no type has been set; once a type is stored, the user is never parsed again.
        if (viewModel.type == null) {
            viewModel.type = arguments?.get("type") as? Section
            viewModel.currentUser =
                Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        }

        setData()
        setTheme()

        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<Button>(R.id.save_button).setOnClickListener {
            savePressed()
        }
    }

    fun setData() {
        // For a title of "Notes" the header reads "Edit Notes"; a null title gives "Edit ".
        requireView().findViewById<TextView>(R.id.title_text_view).text =
            "Edit ${viewModel.title ?: ""}"
        // The note is edited as the plain text that is saved back, so its spaces, line breaks and
        // angle brackets stay as stored.
        requireView().findViewById<EditText>(R.id.edit_text).setText(viewModel.text.orEmpty())
    }

    fun setTheme() {
        // With no accent color the method returns before touching either button, so both keep the
        // colors from the layout.
        val accentColor = KIOThemeManager.shared.accentColor()?.toInt() ?: return
        requireView().findViewById<ImageButton>(R.id.back_button).imageTintList =
            ColorStateList.valueOf(accentColor)
        requireView().findViewById<Button>(R.id.save_button).setTextColor(accentColor)
    }

    fun savePressed() {
        val uid = viewModel.currentUser?.uuid

        // Both outcomes act only while the fragment is still attached to an activity; a response
        // that arrives after that is dropped with no alert or message.
        val callback = object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                activity?.let { activity ->
                    Extensions.showAlert(
                        activity,
                        "",
                        "Saved successfully",
                        "Ok",
                        { dialog, _ ->
                        dialog.dismiss()
                        // Dismissing the success alert pops the top navigation controller's back
                        // stack, which leaves this screen.
                        context?.let {
                            Extensions.getActivity(it)?.let { activity ->
                                Extensions.topNavController(
                                    activity
                                )?.popBackStack()
                            }
                        }
                    })
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                activity?.let { activity ->
                    Extensions.showFailureMessage(
                        activity,
                        message
                    )
                }
            }
        }

        // Without a user uuid nothing happens: the keyboard stays open and no request or message
        // is shown. A type other than Notes or Cardio closes the keyboard but sends nothing.
        if (!uid.isNullOrEmpty()) {
            activity?.let { Extensions.closeSoftKeyboard(it, requireView().findViewById(R.id.edit_text)) }

            if (viewModel.type == Section.Notes) {
                ApiClient.saveNotes(
                    uid,
                    requireView().findViewById<EditText>(R.id.edit_text).text.toString(),
                    callback
                )
            } else if (viewModel.type == Section.Cardio) {
                ApiClient.saveCardioNotes(
                    uid,
                    requireView().findViewById<EditText>(R.id.edit_text).text.toString(),
                    callback
                )
            }
        }
    }
}
