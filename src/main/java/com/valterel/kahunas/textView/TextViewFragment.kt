/*
 * Shows a titled block of HTML text with clickable links and inline images. For the Cardio section
 * it also shows buttons that open the workout calendar and the cardio log. onViewCreated fills the
 * view model from the fragment arguments only where the view model is still empty, then setData,
 * setTheme and setOptionButton draw the screen from that view model state. Coaches get a popup
 * menu whose Edit item leaves this screen and opens an edit fragment with the same text, title,
 * section and user. Every view lookup goes through requireView, so these methods must run only
 * after the view exists.
 */
package com.valterel.kahunas.textView

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.GlideImageGetter
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

class TextViewFragment : Fragment() {

    /**
     * Null until onViewCreated assigns it, which is why every access below uses safe calls.
     */
    private var viewModel: TextViewViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.text_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is scoped to this fragment, so an existing view model keeps its values
        // across view recreation, which is why the checks below copy arguments only into empty
        // fields.
        viewModel = ViewModelProvider(this).get(TextViewViewModel::class.java)
        if (viewModel?.text.isNullOrEmpty()) {
            viewModel?.text = arguments?.getString("text") ?: ""
        }
        if (viewModel?.title.isNullOrEmpty()) {
            viewModel?.title = arguments?.getString("title") ?: ""
        }
        // The user is parsed only in the same step as the section, so it is read again on any
        // later call where type is still null, for example when the "type" argument is missing or
        // is not a Section.
        if (viewModel?.type == null) {
            viewModel?.type = (arguments?.get("type")) as? Section
            viewModel?.currentUser = Gson().fromJson(
                arguments?.getString("user"),
                KIOUser::class.java
            )
        }

        // setData runs before setTheme so the content view already holds its spanned text when the
        // link colour is applied.
        setData()
        setTheme()
        setOptionButton()
        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    fun setData() {
        requireView().findViewById<TextView>(R.id.title_text_view).text = viewModel?.title ?: ""
        // Html.fromHtml treats plain newlines as whitespace, so each one becomes a break tag;
        // "a\nb" becomes "a<br>b" and keeps its two lines.
        val html = (viewModel?.text ?: "").replace("\n", "<br>")
        val imageGetter =
            requireView().findViewById<TextView>(R.id.content_text_view)?.let {
                GlideImageGetter(it,
                    true, false)
            }
        // The image getter loads the sources of img tags into the content view. Because no tag
        // handler is given, tags that Html does not know are ignored.
        val spanned = Html.fromHtml(html, imageGetter, null)
        val strBuilder = SpannableStringBuilder(spanned)
        // Every URLSpan across the whole text is collected and handed, together with the mutable
        // builder, to DataManager.
        val urls = strBuilder.getSpans(0, spanned.length, URLSpan::class.java)
        for (span in urls) {
            DataManager.getShared().makeLinkClickable(strBuilder, span, context)
        }
        requireView().findViewById<TextView>(R.id.content_text_view).text = strBuilder
        // Without a LinkMovementMethod the spans are drawn but do not receive taps.
        requireView().findViewById<TextView>(R.id.content_text_view).movementMethod =
            LinkMovementMethod.getInstance()

        // Only the Cardio section shows the two buttons. Every other section hides both
        // explicitly, so their layout visibility does not matter.
        if (viewModel?.type == Section.Cardio) {
            requireView().findViewById<ImageButton>(R.id.workout_logbook_button)?.setOnClickListener {
                context?.let { it1 ->
                    Extensions.getActivity(it1)?.let { it2 ->
                        Extensions.topNavController(it2)?.let { it3 ->
                            with(Extensions) {
                                // The calendar receives the view model's user as JSON, or the
                                // shared current user when the view model has none.
                                it3.navigateTo(
                                    R.id.calendarMainFragment, bundleOf(
                                        "user" to Gson().toJson(
                                            viewModel?.currentUser ?: DataManager.getShared().currentUser)
                                    )
                                )
                            }
                        }
                    }
                }
            }
            requireView().findViewById<ImageButton>(R.id.workout_logbook_button)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.log_cardio_button)?.setOnClickListener {
                context?.let { it1 ->
                    Extensions.getActivity(it1)?.let { it2 ->
                        Extensions.topNavController(it2)?.let { it3 ->
                            with(Extensions) {
                                it3.navigateTo(R.id.logCardioFragment)
                            }
                        }
                    }
                }
            }
            requireView().findViewById<Button>(R.id.log_cardio_button)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageButton>(R.id.workout_logbook_button)?.visibility = View.GONE
            requireView().findViewById<Button>(R.id.log_cardio_button)?.visibility = View.GONE
        }
    }

    fun setOptionButton() {
        // A null shared user or a false flag both count as not a coach, which hides the menu.
        if (DataManager.getShared().currentUser?.isCoach == true) {
            // Coaches may edit any text except shopping lists
            if (viewModel?.title?.contains("Shopping") != true) {
                requireView().findViewById<ImageButton>(R.id.menu_button).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.menu_button).setOnClickListener {
                    val popup = PopupMenu(context, it)
                    popup.menu.add(0, 1, 1, "Edit")
                    popup.setOnMenuItemClickListener {
                        editPressed()
                        true
                    }
                    popup.show()
                }
            } else {
                requireView().findViewById<ImageButton>(R.id.menu_button).visibility = View.GONE
            }
        } else {
            requireView().findViewById<ImageButton>(R.id.menu_button).visibility = View.GONE
        }
    }

    fun setTheme() {
        // Tints are applied only when the theme has an accent colour. Otherwise the layout's own
        // colours stay.
        KIOThemeManager.getShared().accentColor()?.let {
            requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(it)
            requireView().findViewById<ImageButton>(R.id.menu_button).imageTintList = ColorStateList.valueOf(it)
            requireView().findViewById<ImageButton>(R.id.workout_logbook_button).imageTintList = ColorStateList.valueOf(it)
            requireView().findViewById<TextView>(R.id.content_text_view).setLinkTextColor(it)
            requireView().findViewById<Button>(R.id.log_cardio_button)?.setBackgroundColor(it)
        }
    }

    private fun editPressed() {
        // This screen is popped first, so the edit fragment is navigated to from the previous
        // destination rather than from this one.
        activity?.onBackPressed()
        context?.let {
            Extensions.getActivity(it)?.let { it ->
                Extensions.topNavController(it)?.let { navController ->
                    with(Extensions) {
                        // The section is put into the bundle as the Section value itself, matching
                        // how onViewCreated reads "type", while the user is serialised again to
                        // JSON like in the other navigation calls.
                        navController.navigateTo(
                            R.id.editTextFragment, bundleOf(
                                "text" to viewModel?.text,
                                "title" to viewModel?.title,
                                "type" to viewModel?.type,
                                "user" to Gson().toJson(viewModel?.currentUser)
                            )
                        )
                    }
                }
            }
        }
    }

}
