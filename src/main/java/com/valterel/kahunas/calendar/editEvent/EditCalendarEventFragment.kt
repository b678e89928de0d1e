/*
 * Builds a form that creates or edits one calendar event, keeping it in the view model's
 * currentEvent so edits outlive a re-created view. Each input writes straight into that event.
 * Changes to type, client, workout or all-day then call setData, which redraws the whole form from
 * the event and reapplies the type-driven fields. onViewCreated fixes the order: observe, load or
 * create the event, seed dates, bind views, theme, attach listeners, apply client-user limits,
 * then take any program returned through the back stack. submitPressed validates and submit sends
 * through ApiClient.updateEvent, with submitFlag blocking a second send.
 */
package com.valterel.kahunas.calendar.editEvent

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.valterel.kahunas.R
import com.valterel.kahunas.calendar.CalendarMainProvider
import com.valterel.kahunas.calendar.CalendarMainViewModel
import com.valterel.kahunas.calendar.KIOCalendarEventTypeString
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCalendarEvent
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.newModels.KIOWorkoutProgram
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

import java.time.LocalDate
import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.LocalDateTime

import petrov.kristiyan.colorpicker.ColorPicker

/**
 * Views are looked up once in initUI and kept in nullable fields; every handler reaches them with
 * ?. so a call made before initUI, or against a missing view, does nothing to the screen.
 */
class EditCalendarEventFragment : Fragment() {

    /**
     * Survives re-creation of the view, which is why onViewCreated only parses the event argument
     * while currentEvent is still null; it also keeps startDate and endDate as the last dates
     * chosen.
     */
    private lateinit var viewModel: EditCalendarEventViewModel

    var nameEditText: EditText?=null

    var clientEditText: EditText? = null
    var clientView: LinearLayout?=null

    var workoutEditText: EditText?=null
    var workoutView: LinearLayout?=null

    var eventTypeSpinner: Spinner?=null
        /**
         * Set to true at the end of the spinner's first onItemSelected call; only later calls are
         * taken as a type picked by the user.
         */
        var spinnerLoaded = false

    var descriptionEditText: EditText?=null
    var descriptionView: LinearLayout?=null

    var locationEditText: EditText?=null
    var locationView: LinearLayout?=null

    var notificationCheckBox: CheckBox?=null

    var allDayCheckBox: CheckBox?=null

    var startDateEditText: EditText?=null
    var startTimeEditText: EditText?=null

    var endDateEditText: EditText?=null
    var endTimeEditText: EditText?=null

    var eventColor: FrameLayout? = null

    /**
     * Cleared when submitPressed starts and set back on every validation failure and in both API
     * callbacks, so the submit button does nothing while a request is in flight.
     */
    var submitFlag = true

    companion object {
        /**
         * Saved-state key under which the plans list hands back the chosen program as JSON that
         * Gson reads into KIOWorkoutProgram.
         */
        const val RESULT_FROM_ADD_WORKOUT_PLAN = "addworkoutplan"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.edit_calendar_event_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(EditCalendarEventViewModel::class.java)

        // Redraws the form whenever currentEvent is set to a non-null event; LiveData delivers the
        // current value once the view lifecycle starts, by which time initUI has bound the views.
        viewModel.currentEvent.observe(viewLifecycleOwner) { event->
            if(event!=null) {
                setData(event)
            }
        }

        // An "event" argument means edit mode. After a re-creation the view model already holds
        // the edited copy, so the argument is not parsed again and unsaved edits are kept.
        if(arguments?.containsKey("event")==true) {
            if(viewModel.currentEvent.value==null) {
                fetchEventToEdit()
            }

            requireView().findViewById<TextView>(R.id.title_text_view).text = "Edit Event"
        } else {
            // New mode starts from a fresh KIOCalendarEvent. A "selectedUser" argument, read as
            // KIOUser JSON, preselects the client; a parse failure is only printed.
            viewModel.currentEvent.value = KIOCalendarEvent()

            requireView().findViewById<TextView>(R.id.title_text_view).text = "New Event"

            try {
                if(arguments?.containsKey("selectedUser")==true) {
                    clientSelected(Gson().fromJson(arguments?.getString("selectedUser"), KIOUser::class.java))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            // With no start yet, both ends are set to midnight of the "selectedDate" argument,
            // written as yyyy-MM-dd HH:mm:ss. If that argument is missing, toString on null gives
            // "null", the parse throws and the catch leaves both dates empty.
            if(viewModel.currentEvent.value?.startDate()==null) {
                val date = arguments?.get("selectedDate") as? LocalDate
                val selectedDate = LocalDateTime.parse(date?.atStartOfDay().toString())
                viewModel.currentEvent.value?.event_start = selectedDate.toString("yyyy-MM-dd HH:mm:ss")
                viewModel.currentEvent.value?.event_end = selectedDate.toString("yyyy-MM-dd HH:mm:ss")

                // The view model's dates are only filled when empty, so a date picked before a
                // re-creation stays there for createNewEvent.
                if(viewModel.startDate==null) {
                    viewModel.startDate = selectedDate.toString("yyyy-MM-dd HH:mm:ss")
                }
                if(viewModel.endDate==null) {
                    viewModel.endDate = selectedDate.toString("yyyy-MM-dd HH:mm:ss")
                }

                // On a first creation this runs before initUI, so the view fields are still null
                // and the call only applies the type, colour and all-day rules to the event
                // itself.
                viewModel.currentEvent.value?.let { setData(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        initUI()
        setTheme()
        initTargets()

        // A client user books for themselves: the title reads "Edit Request" or "New Request", the
        // client becomes the current user and the client and notification rows are hidden.
        if(DataManager.shared.currentUser != null) {
            if(DataManager.shared.currentUser?.isClient()==true) {
                requireView().findViewById<TextView>(R.id.title_text_view).text = requireView().findViewById<TextView>(R.id.title_text_view).text.toString().replace("Event", "Request")
                clientSelected(DataManager.shared.currentUser)
                clientView?.visibility = View.GONE
                notificationCheckBox?.visibility = View.GONE
            }
        }

        // Runs last so a program returned from the plans list is applied after the event, its
        // dates and its client are in place, which createNewEvent reads.
        checkingBackStack()
    }

    private fun checkingBackStack() {
        val navController = findNavController()
        // A plan picked in the plans list comes back through this entry's saved state under
        // RESULT_FROM_ADD_WORKOUT_PLAN. The observer is only attached if the key is already
        // present when the view is created, lives as long as the view, and takes the result once.
        navController.currentBackStackEntry?.savedStateHandle?.let { handle->
            if(handle.contains(RESULT_FROM_ADD_WORKOUT_PLAN)) {
                handle.getLiveData<String>(RESULT_FROM_ADD_WORKOUT_PLAN)
                    .observe(viewLifecycleOwner) { key ->

                        workoutPlanSelectedNew(Gson().fromJson(key, KIOWorkoutProgram::class.java))
                        handle.remove<String>(RESULT_FROM_ADD_WORKOUT_PLAN)

                    }
            }
        }
    }

    /**
     * Rebuilds selectedUser and selectedWorkout from the ids and names stored on the event; each
     * is set only when both its id and its name are non-empty, so a half-filled link shows no
     * client or workout.
     */
    private fun fetchEventToEdit() {
        val event = Gson().fromJson(arguments?.getString("event"), KIOCalendarEvent::class.java)

        if(event.user_uuid?.isNotEmpty()==true && event.client_name?.isNotEmpty()==true)
                viewModel.selectedUser.value = KIOUser(client_uuid = event.user_uuid, first_name = event.client_name)

        if(event.workout_uuid?.isNotEmpty()==true && event.workout_title?.isNotEmpty()==true) {
            viewModel.selectedWorkout.value = KIOWorkoutPlan(uuid = event.workout_uuid, title = event.workout_title)
        }

        viewModel.currentEvent.value = event
    }

    /**
     * Must run before setData or initTargets reach the views, since both only touch them through
     * these fields.
     */
    fun initUI() {
        nameEditText = requireView().findViewById<EditText>(R.id.name_input_text)

        clientEditText = requireView().findViewById<EditText>(R.id.client_input_text)
        clientView = requireView().findViewById<LinearLayout>(R.id.client_view)

        eventTypeSpinner = requireView().findViewById<Spinner>(R.id.type_spinner)

        eventColor = requireView().findViewById<FrameLayout>(R.id.color_view)

        workoutEditText = requireView().findViewById<EditText>(R.id.workout_input_text)
        workoutView = requireView().findViewById<LinearLayout>(R.id.workout_view)

        descriptionEditText = requireView().findViewById<EditText>(R.id.description_input_text)
        descriptionView = requireView().findViewById<LinearLayout>(R.id.description_view)

        locationEditText = requireView().findViewById<EditText>(R.id.location_input_text)
        locationView = requireView().findViewById<LinearLayout>(R.id.location_view)

        notificationCheckBox = requireView().findViewById<AppCompatCheckBox>(R.id.notification_checkbox)
        allDayCheckBox = requireView().findViewById<AppCompatCheckBox>(R.id.all_day_checkbox)

        startDateEditText = requireView().findViewById<EditText>(R.id.start_date_input_text)
        startTimeEditText = requireView().findViewById<EditText>(R.id.start_time_input_text)

        endDateEditText = requireView().findViewById<EditText>(R.id.end_date_input_text)
        endTimeEditText = requireView().findViewById<EditText>(R.id.end_time_input_text)
    }

    /**
     * Redraws every input from the event but also writes to it: type and colour are normalised,
     * TrainingPhase and MenstrualCycle force all_day to "1", MenstrualCycle turns notifications
     * off, and any other type drops the workout link. Many handlers call it after changing the
     * event, so these rules are reapplied after each such change.
     */
    fun setData(event: KIOCalendarEvent) {
        nameEditText?.setText(event.title?:"")

        // The client and workout boxes show the view model's selectedUser and selectedWorkout, not
        // names stored on the event.
        clientEditText?.setText(viewModel.selectedUser.value?.name?:"")

        val types = CalendarMainViewModel.instance?.eventTypes?.map { it.title }
        // If the type is unknown or empty, the event and the spinner fall back to the first type.
        // Either way, event_color is overwritten with that type's colour every time setData runs.
        val index = types?.indexOf(event.event_type)?: -1
        if(index >= 0) {
            eventTypeSpinner?.setSelection(index)
            event.event_color = CalendarMainViewModel.instance?.eventTypes?.get(index)?.color
        } else {
            if(CalendarMainViewModel.instance?.eventTypes?.isNullOrEmpty()==false) {
                eventTypeSpinner?.setSelection(0)
                event.event_type = CalendarMainViewModel.instance?.eventTypes?.get(0)?.title
                event.event_color = CalendarMainViewModel.instance?.eventTypes?.get(0)?.color
            }
        }

        event.event_color?.let {
            if(it.isNotEmpty()) {
                // Color.parseColor reads strings such as "#RRGGBB" and throws on a string it
                // cannot read.
                val eventColor = Color.parseColor(it)
                this.eventColor?.setBackgroundColor(eventColor)
            }
        }

        // TrainingPhase shows the workout row and hides location; MenstrualCycle hides both rows
        // and both check boxes; every other type shows location and both check boxes.
        if(event.event_type == KIOCalendarEventTypeString.TrainingPhase.value) {
            workoutView?.visibility = View.VISIBLE
            locationView?.visibility = View.GONE

            notificationCheckBox?.visibility = View.VISIBLE
            allDayCheckBox?.visibility = View.VISIBLE

            event.all_day = "1"

            workoutEditText?.setText(viewModel.selectedWorkout.value?.title?:"")
        }
        else if(event.event_type == KIOCalendarEventTypeString.MenstrualCycle.value) {
            workoutView?.visibility = View.GONE
            locationView?.visibility = View.GONE

            event.send_notification = "0"
            notificationCheckBox?.visibility = View.GONE

            allDayCheckBox?.visibility = View.GONE
            event.all_day = "1"

            workoutEditText?.setText(viewModel.selectedWorkout.value?.title?:"")
        }
        else {
            // The workout link is cleared both in the view model and on the event, so switching
            // away from TrainingPhase and back leaves no workout chosen.
            viewModel.selectedWorkout.value = null
            viewModel.currentEvent.value?.workout_uuid = null
            viewModel.currentEvent.value?.workout_title = null

            workoutView?.visibility = View.GONE
            locationView?.visibility = View.VISIBLE

            notificationCheckBox?.visibility = View.VISIBLE
            allDayCheckBox?.visibility = View.VISIBLE
        }

        descriptionEditText?.setText(event.description)

        locationEditText?.setText(event.location)

        notificationCheckBox?.isChecked = (event.send_notification=="1")

        allDayCheckBox?.isChecked = (event.all_day=="1")

        // All-day events hide both time boxes; the date boxes stay visible.
        if(event.all_day == "1") {
            startTimeEditText?.visibility = View.GONE
            endTimeEditText?.visibility = View.GONE
        } else {
            startTimeEditText?.visibility = View.VISIBLE
            endTimeEditText?.visibility = View.VISIBLE
        }

        // Start and end are written only when present, so a missing date leaves whatever text the
        // box already had.
        if(event.startDate() !=null) {
            startDateEditText?.setText(event.startDate()?.toString("d MMM, yyyy"))
            startTimeEditText?.setText(event.startDate()?.toString(CalendarMainViewModel.currentTimeFormat))
        }

        if(event.endDate() !=null) {
            endDateEditText?.setText(event.endDate()?.toString("d MMM, yyyy"))
            endTimeEditText?.setText(event.endDate()?.toString(CalendarMainViewModel.currentTimeFormat))
        }
    }

    /**
     * Wires each input to write into currentEvent. Listeners read currentEvent.value when they
     * fire, so they follow the event even after it is replaced, as workoutPlanSelectedNew does.
     */
    fun initTargets() {
        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        nameEditText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                viewModel.currentEvent.value?.title = text.toString()
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The dialog hands the picked user to clientSelected.
        clientEditText?.setOnClickListener {
            ChooseItemDialogFragment.newInstance(ChooseItemType.Client, ::clientSelected)
                .show(childFragmentManager, "ChooseItemDialog")
        }

        requireView().findViewById<ImageButton>(R.id.remove_client_button)?.setOnClickListener {
            clientSelected(null)
        }

        // The spinner lists the event type titles in the same order as eventTypes, so one position
        // indexes both. Without event types the spinner gets no adapter or listener.
        if(CalendarMainViewModel.instance?.eventTypes!=null) {
            val list = CalendarMainViewModel.instance!!.eventTypes!!.map { it.title }.toTypedArray()
            eventTypeSpinner?.adapter = context?.let { ArrayAdapter(it, R.layout.item_spinner, list) }
            eventTypeSpinner?.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The first call comes from the initial selection, not from the user
                    if(spinnerLoaded) {
                        val item = list[position]
                        // Picking the type the event already has does nothing. Otherwise the type
                        // and its colour are stored, replacing any colour picked by hand.
                        if(viewModel.currentEvent.value?.event_type != item) {
                            viewModel.currentEvent.value?.event_type = item?: ""

                            val index = list.indexOf(viewModel.currentEvent.value?.event_type)
                            if(index >= 0) {
                                eventTypeSpinner?.setSelection(index)
                                viewModel.currentEvent.value?.event_color = CalendarMainViewModel.instance?.eventTypes?.get(index)?.color
                            } else {
                                eventTypeSpinner?.setSelection(0)
                                viewModel.currentEvent.value?.event_color = CalendarMainViewModel.instance?.eventTypes?.get(0)?.color
                            }

                            // A MenstrualCycle event with no name takes the type title as its
                            // name, which setData then shows in the name box.
                            if(item == KIOCalendarEventTypeString.MenstrualCycle.value) {
                                if(viewModel.currentEvent.value?.title.isNullOrEmpty()) {
                                    viewModel.currentEvent.value?.title = item
                                }
                            }

                            viewModel.currentEvent.value?.let { setData(it) }
                        }
                    }
                    spinnerLoaded = true
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        eventColor?.setOnClickListener {
            chooseColor()
        }

        // With the old API a dialog calls workoutPlanSelected. Otherwise the plans list opens on
        // the top navigation controller with "calendarEvent" set; no callback is passed, and
        // workoutPlanSelectedNew is only reached from checkingBackStack.
        workoutEditText?.setOnClickListener {

            if(DataManager.useOldApi) {
                ChooseItemDialogFragment.newInstance(ChooseItemType.WorkoutPlan, ::workoutPlanSelected)
                    .show(childFragmentManager, "ChooseItemDialog")
            } else {

                val bundle = Bundle()
                bundle.putSerializable("plansSection", Section.WorkoutPlans)
                bundle.putBoolean("calendarEvent", true)
                context?.let { context->
                    context.getActivity()?.let {
                        it.topNavController()?.let { topNavController->
                            topNavController.navigateTo(
                                R.id.plansListFragmentNew,
                                bundle
                            )
                        }
                    }
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.remove_workout_button)?.setOnClickListener {
            workoutPlanSelected(null)
        }

        descriptionEditText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                viewModel.currentEvent.value?.description = text.toString()
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        locationEditText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                viewModel.currentEvent.value?.location = text.toString()
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        notificationCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            viewModel.currentEvent.value?.send_notification = if(isChecked) "1" else "0"
        }

        // For a TrainingPhase event setData forces all_day back to "1" and re-checks the box, so
        // unchecking fires this listener once more with true and the event stays all-day.
        allDayCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            viewModel.currentEvent.value?.all_day = if(isChecked) "1" else "0"

            viewModel.currentEvent.value?.let { setData(it) }
        }

        initStartDateInput()

        initEndDateInput()

        // Ignored while submitFlag is false, so a second tap during validation or a request sends
        // nothing.
        requireView().findViewById<Button>(R.id.submit_button)?.setOnClickListener {
            if(submitFlag) {
                submitPressed()
            }
        }
    }

    /**
     * Both pickers open on the event's current start, or on now when it has none, and change only
     * their own part: the date picker keeps the hour and minute, the time picker keeps the day.
     */
    private fun initStartDateInput() {
        startDateEditText?.setOnClickListener {
            val cal = Calendar.getInstance()
            val selectedDate = viewModel.currentEvent.value?.startDate()?: LocalDateTime()
            cal.time = selectedDate.toDate()
            // DatePickerDialog and Calendar count months from 0 while Joda counts from 1, hence
            // m+1: picking the third month gives m = 2 and a DateTime in month 3.
            DatePickerDialog(requireContext(), { _, y, m, d ->
                val dateTime = DateTime(y, m+1, d, cal.get(Calendar.HOUR_OF_DAY), cal.get(
                    Calendar.MINUTE))
                setEventStartDate(dateTime)
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
        }

        startTimeEditText?.setOnClickListener {
            val cal = Calendar.getInstance()
            val selectedDate = viewModel.currentEvent.value?.startDate()?: LocalDateTime()
            cal.time = selectedDate.toDate()
            // Example: a start at 09:00 and a pick of 14:30 gives the same day with h = 14 and min
            // = 30, seconds at zero.
            TimePickerDialog(requireContext(), {_, h, min ->
                val dateTime = DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(
                    Calendar.DAY_OF_MONTH), h, min)
                setEventStartDate(dateTime)
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show()
        }
    }

    /**
     * Shows the date in both boxes and stores it on the event as yyyy-MM-dd HH:mm:ss. If the end
     * is missing or now earlier than the start, the end is moved onto the start, so a start picked
     * after the end drags the end along. The result is also kept in viewModel.startDate for
     * createNewEvent.
     */
    private fun setEventStartDate(date: DateTime) {
        startDateEditText?.setText(date.toString("d MMM, yyyy"))
        startTimeEditText?.setText(date.toString(CalendarMainViewModel.currentTimeFormat))

        viewModel.currentEvent.value?.event_start = date.toString("yyyy-MM-dd HH:mm:ss")

        if(viewModel.currentEvent.value?.endDate() ==null || viewModel.currentEvent.value?.endDate()?.compareTo(viewModel.currentEvent.value?.startDate())?:0 < 0) {
            viewModel.currentEvent.value?.event_end = viewModel.currentEvent.value?.event_start
            setEventEndDate(date)
        }

        viewModel.startDate = viewModel.currentEvent.value?.event_start
    }

    /**
     * Does for the end what setEventStartDate does for the start: the value goes to both boxes, to
     * event_end and to viewModel.endDate.
     */
    private fun setEventEndDate(date: DateTime) {
        endDateEditText?.setText(date.toString("d MMM, yyyy"))
        endTimeEditText?.setText(date.toString(CalendarMainViewModel.currentTimeFormat))

        viewModel.currentEvent.value?.event_end = date.toString("yyyy-MM-dd HH:mm:ss")

        // This mirrors setEventStartDate: a missing start, or an end earlier than the start, pulls
        // the start onto the end. The two calls stop after one round, because once both hold the
        // same value neither check is true.
        if(viewModel.currentEvent.value?.startDate() ==null || viewModel.currentEvent.value?.endDate()?.compareTo(viewModel.currentEvent.value?.startDate())?:0 < 0) {
            viewModel.currentEvent.value?.event_start = viewModel.currentEvent.value?.event_end

            setEventStartDate(date)
        }

        viewModel.endDate = viewModel.currentEvent.value?.event_end
    }

    /**
     * Same pair of pickers as initStartDateInput, opening on the event's end or on now and passing
     * the result to setEventEndDate.
     */
    fun initEndDateInput() {
        endDateEditText?.setOnClickListener {
            val cal = Calendar.getInstance()
            val selectedDate = viewModel.currentEvent.value?.endDate()?: LocalDateTime()
            cal.time = selectedDate.toDate()
            DatePickerDialog(requireContext(), { _, y, m, d ->
                val dateTime = DateTime(y, m+1, d, cal.get(Calendar.HOUR_OF_DAY), cal.get(
                    Calendar.MINUTE))
                setEventEndDate(dateTime)
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
        }

        endTimeEditText?.setOnClickListener {
            val cal = Calendar.getInstance()
            val selectedDate = viewModel.currentEvent.value?.endDate()?: LocalDateTime()
            cal.time = selectedDate.toDate()
            TimePickerDialog(requireContext(), {_, h, min ->
                val dateTime = DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(
                    Calendar.DAY_OF_MONTH), h, min)
                setEventEndDate(dateTime)
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show()
        }
    }

    /**
     * Applies only when the theme manager has an accent colour; otherwise the layout's own colours
     * remain.
     */
    fun setTheme() {
        KIOThemeManager.shared.accentColor()?.let {
            requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(it)

            requireView().findViewById<Button>(R.id.submit_button)?.setBackgroundColor(it)

            notificationCheckBox?.buttonTintList = ColorStateList.valueOf(it)
            allDayCheckBox?.buttonTintList = ColorStateList.valueOf(it)
        }
    }

    /**
     * Null clears the client. The event takes the user's uuid and name, and setData then shows
     * selectedUser's name in the client box.
     */
    fun clientSelected(client: KIOUser?) {
        viewModel.selectedUser.value = client
        viewModel.currentEvent.value?.user_uuid = client?.uuid
        viewModel.currentEvent.value?.client_name = client?.name
        viewModel.currentEvent.value?.let { setData(it) }
    }

    /**
     * Null clears the workout. Used by the old-API dialog and the remove button; setData keeps the
     * link only while the type is TrainingPhase or MenstrualCycle.
     */
    fun workoutPlanSelected(plan: KIOWorkoutPlan?) {
        viewModel.selectedWorkout.value = plan
        viewModel.currentEvent.value?.workout_uuid = plan?.uuid
        viewModel.currentEvent.value?.workout_title = plan?.title
        viewModel.currentEvent.value?.let { setData(it) }
    }
    /**
     * Handles the program returned from the plans list, storing its title and uuid in
     * selectedWorkout before the event is rebuilt around it.
     */
    private fun workoutPlanSelectedNew(workoutProgram: KIOWorkoutProgram?) {
        viewModel.selectedWorkout.value = KIOWorkoutPlan(
            title = workoutProgram?.title,
            uuid = workoutProgram?.uuid
        )
        // This replaces the whole current event with a new TrainingPhase event. The name text, its
        // uuid, description, location, colour, dates, repeat and notification, the selected client
        // and the program are carried into it.
        viewModel.currentEvent.value = createNewEvent(workoutProgram)

        viewModel.currentEvent.value?.let { setData(it) }
    }

    /**
     * Drops the alpha byte and prints six RGB hex digits: 0xFF3366CC becomes "#3366CC", and opaque
     * white, a negative Int, becomes "#FFFFFF".
     */
    fun colorToHex(color: Int): String {
        return String.format("#%06X", 0xFFFFFF and color)
    }

    /**
     * The chosen colour is stored on the event and shown at once; a later type, client, workout or
     * all-day change runs setData and resets it from the event type.
     */
    private fun chooseColor() {
        val colorPicker = ColorPicker(activity)
        colorPicker.show()
        colorPicker.setOnChooseColorListener(object: ColorPicker.OnChooseColorListener {
            override fun onChooseColor(position: Int, color: Int) {
                viewModel.currentEvent.value?.event_color = colorToHex(color)
                eventColor?.setBackgroundColor(color)
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * Fills a missing type, and then a missing colour, from the first event type, then checks in
     * order name, type, start, end, start not after end, and for TrainingPhase a client and a
     * workout. The first failure shows its message, re-enables submit and stops; only a full pass
     * sends the event.
     */
    private fun submitPressed() {
        submitFlag = false

        if(viewModel.currentEvent.value?.event_type.isNullOrEmpty()) {
            CalendarMainViewModel.instance?.eventTypes?.let {
                viewModel.currentEvent.value?.event_type = it.firstOrNull()?.title
                if (viewModel.currentEvent.value?.event_color.isNullOrEmpty()) {
                    viewModel.currentEvent.value?.event_color = it.firstOrNull()?.color
                }
            }
        }

        if(viewModel.currentEvent.value?.title.isNullOrEmpty()) {
            activity?.let {it.showFailureMessage("Event Name is required")}
            submitFlag = true
        } else if(viewModel.currentEvent.value?.event_type.isNullOrEmpty()) {
            activity?.let {it.showFailureMessage("Event Type is required")}
            submitFlag = true
        } else if(viewModel.currentEvent.value?.event_start.isNullOrEmpty()) {
            activity?.let {it.showFailureMessage("Start date is required")}
            submitFlag = true
        } else if(viewModel.currentEvent.value?.event_end.isNullOrEmpty()) {
            activity?.let {it.showFailureMessage("End date is required")}
            submitFlag = true
        } else if(viewModel.currentEvent.value?.startDate() !=null && viewModel.currentEvent.value?.endDate() !=null && viewModel.currentEvent.value?.startDate()!! > viewModel.currentEvent.value?.endDate()) {
            activity?.let {it.showFailureMessage("End date is invalid")}
            submitFlag = true
        }
        else {

            if(viewModel.currentEvent.value?.event_type == KIOCalendarEventTypeString.TrainingPhase.value) {
                if(viewModel.selectedUser.value==null) {
                    activity?.let {it.showFailureMessage("Client is required")}
                    submitFlag = true
                    return
                } else  if(viewModel.selectedWorkout.value==null) {
                    activity?.let {it.showFailureMessage("Workout Program is required")}
                    submitFlag = true
                    return
                } else {
                    viewModel.currentEvent.value?.workout_uuid = viewModel.selectedWorkout.value?.uuid
                }
            } else {
                // Non-training events are always sent without a workout uuid, whatever was picked
                // before.
                viewModel.currentEvent.value?.workout_uuid = null
            }

            submit(viewModel.currentEvent.value?:return)
        }
    }

    /**
     * Sends the event through ApiClient.updateEvent under its uuid. On success it resets
     * submitFlag, refreshes the calendar data and goes back once the alert is dismissed; on
     * failure it shows the error text and allows another submit.
     */
    fun submit(event: KIOCalendarEvent) {

        ApiClient.updateEvent(event.uuid, event, object: ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                submitFlag = true
                CalendarMainProvider.instance?.refreshAllData()
                activity?.let {
                    it.showAlert("", "Sent successfully", "Ok", { alert, _ ->
                        alert.dismiss()
                        activity?.onBackPressed()
                    })
                }
            }

            override fun onFailure(statusCode: Int?, error: String?, reason: ApiResponse?) {
                activity?.let {it.showFailureMessage(error)}
                submitFlag = true
            }
        })
    }

    /**
     * Builds the TrainingPhase event for a chosen program. Dates prefer the view model's last
     * picked values over the event's; the client uuid comes from the selected user's coach_uuid,
     * else the event's client_uuid; the name comes from the name box, which the watcher keeps
     * equal to title.
     */
    private fun createNewEvent(workoutProgram: KIOWorkoutProgram?): KIOCalendarEvent {
        val name = nameEditText?.text.toString()
        val type = KIOCalendarEventTypeString.TrainingPhase.value
        val start = viewModel.startDate ?: viewModel.currentEvent.value?.event_start
        val end = viewModel.endDate ?: viewModel.currentEvent.value?.event_end
        val client_uuid = viewModel.selectedUser.value?.coach_uuid ?: viewModel.currentEvent.value?.client_uuid
        val user_uuid = viewModel.selectedUser.value?.uuid
        val client_name = viewModel.selectedUser.value?.name
        val workout_title = workoutProgram?.title
        val workout_uuid = workoutProgram?.uuid

        return KIOCalendarEvent(
            viewModel.currentEvent.value?.uuid ?: "",
            name,
            viewModel.currentEvent.value?.description,
            viewModel.currentEvent.value?.location,
            viewModel.currentEvent.value?.event_color ?: "",
            "1",
            type,
            start,
            end,
            viewModel.currentEvent.value?.event_repeat ?: "",
            client_uuid,
            user_uuid,
            client_name,
            workout_title,
            workout_uuid,
            viewModel.currentEvent.value?.send_notification ?: "0",
            null,
            null,
            null)
    }
}
