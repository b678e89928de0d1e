/*
 * Shows the event list of one calendar and routes taps to the event editor. onViewCreated takes
 * the fragment-scoped CalendarMainViewModel, applies the optional user argument and hooks an
 * EventsAdapter to the events LiveData. It then creates a CalendarMainProvider, whose constructor
 * starts loading into the same view model. openEvent serializes either the tapped event or the new
 * event's defaults to JSON in a bundle and navigates to the editor through the top navigation
 * controller.
 */
package com.valterel.kahunas.calendar

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson
import java.time.LocalDate

/**
 * The calendar of a user (argument "user", JSON), else of the signed-in user: the events by start
 * date; a tap edits one, the add button creates one.
 */
class CalendarMainFragment : Fragment() {

    private lateinit var viewModel: CalendarMainViewModel
    private var provider: CalendarMainProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_calendar_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(CalendarMainViewModel::class.java)
        // Reassigned here as well, since ViewModelProvider can return a model created earlier, and
        // the static must point at the one this screen uses.
        CalendarMainViewModel.instance = viewModel
        // The argument is applied on every view creation, so it replaces any user set before.
        arguments?.getString("user")?.let { viewModel.currentUser = Gson().fromJson(it, KIOUser::class.java) }

        val adapter = EventsAdapter { openEvent(it) }
        view.findViewById<RecyclerView>(R.id.events_recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Tied to the view's lifecycle, so the observer stops with the view; an already loaded
        // list is delivered at once.
        viewModel.events.observe(viewLifecycleOwner) { adapter.update(it) }

        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<ImageButton>(R.id.add_event_button).setOnClickListener { openEvent(null) }
        // With no accent color the layout's own tint stays.
        KIOThemeManager.shared.accentColor()?.let {
            view.findViewById<ImageButton>(R.id.add_event_button).imageTintList = ColorStateList.valueOf(it)
        }

        // Created after the observer is attached; its constructor starts both requests, so each
        // new view reloads the data.
        provider = CalendarMainProvider(this, viewModel)
    }

    // A null event opens a new one for today, for the shown user when there is one.
    private fun openEvent(event: KIOCalendarEvent?) {
        val bundle = Bundle()
        if (event != null) {
            bundle.putString("event", Gson().toJson(event))
        } else {
            viewModel.currentUser?.let { bundle.putString("selectedUser", Gson().toJson(it)) }
            bundle.putSerializable("selectedDate", LocalDate.now())
        }
        // If any link in this chain yields null, nothing happens.
        context?.getActivity()?.topNavController()?.navigateTo(R.id.editCalendarEventFragment, bundle)
    }

    class EventsAdapter(val onClick: (KIOCalendarEvent) -> Unit) : RecyclerView.Adapter<EventsAdapter.Holder>() {
        private var items: List<KIOCalendarEvent> = emptyList()

        fun update(list: List<KIOCalendarEvent>?) {
            // A null list clears the rows; every update rebinds all of them.
            items = list.orEmpty()
            notifyDataSetChanged()
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_event, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val event = items[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.event_title_text_view).text = event.title
            // When start and end print the same, one date is shown; otherwise both are joined by "
            // - ". Each non-empty event type and client name is then appended after " · ", so type
            // X with an empty client name adds " · X".
            view.findViewById<TextView>(R.id.event_dates_text_view).text = listOfNotNull(
                event.startDate()?.toString("d MMM, yyyy"), event.endDate()?.toString("d MMM, yyyy")
            ).distinct().joinToString(" - ") + listOfNotNull(event.event_type, event.client_name)
                .filter { it.isNotEmpty() }.joinToString("") { " · $it" }
            // A color string that parseColor rejects falls back to gray.
            val color = runCatching { Color.parseColor(event.event_color) }.getOrDefault(Color.GRAY)
            view.findViewById<View>(R.id.event_color_view).setBackgroundColor(color)
            view.setOnClickListener { onClick(event) }
        }
    }
}
