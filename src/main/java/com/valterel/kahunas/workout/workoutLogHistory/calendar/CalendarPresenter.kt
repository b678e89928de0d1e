/*
 * Drives a calendar screen for workout history: it looks up its views from the fragment's root
 * view, tints them with the theme's accent color, and wires a month calendar plus a sectioned
 * event list below it. Day taps write the chosen date into the fragment's view model, redraw the
 * affected cells and ask the provider to reload the list. Month changes, from scrolling or the
 * arrow buttons, all end in setMonth, which either refreshes the provider's UI or asks it to load
 * data. The constructor needs the fragment's view to exist already, and initCalendar must be
 * called separately to populate the calendar.
 */
package com.valterel.kahunas.workout.workoutLogHistory.calendar

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.kizitonwose.calendarview.CalendarView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.utils.next
import com.kizitonwose.calendarview.utils.previous

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * The controller is the owning fragment; its viewModel holds the selected date and month, and its
 * provider supplies event flags, loaded months and reloads.
 */
class CalendarPresenter(var controller: CalendarFragment) {

    var listImg: ImageView? = null
    lateinit var listLayout: LinearLayout
    var nextMonthButton: ImageView? = null
    var prevMonthButton: ImageView? = null
    var dateTextView: TextView? = null

    var calendarView: CalendarView? = null
    val recyclerAdapter = SectionedRecyclerViewAdapter()
    var eventsRecycler: RecyclerView? = null
    private val monthTitleFormatter = DateTimeFormatter.ofPattern("MMMM")
    var emptyText: LinearLayout? = null
    var barOfWorkouts: LinearLayout? = null

    /**
     * initUI runs first because the later steps read the fields it assigns; setTheme would throw
     * on the lateinit listLayout otherwise.
     */
    init {
        initUI()
        setTheme()
        initEventAdapter()
        setEmptyText(false)
    }

    /**
     * In list mode the calendar is hidden and the button shows the calendar icon for switching
     * back; in calendar mode it shows the list icon.
     */
    fun setStateListBtn(isList: Boolean) {
        if (isList) {
            listImg?.setImageDrawable(controller.context?.getDrawable(R.drawable.ic_list))
            calendarView?.setVisibility(View.VISIBLE)
        } else if (!isList) {
            listImg?.setImageDrawable(controller.context?.getDrawable(R.drawable.ic_calendar))
            calendarView?.setVisibility(View.GONE)
        }
    }

    /**
     * Shows the empty placeholder and hides both the event list and the workouts bar, or does the
     * reverse.
     */
    fun setEmptyText(isSetText: Boolean) {
        if (isSetText) {
            emptyText?.visibility = View.VISIBLE
            eventsRecycler?.visibility = View.GONE
            barOfWorkouts?.visibility = View.GONE
        } else if (!isSetText) {
            emptyText?.visibility = View.GONE
            eventsRecycler?.visibility = View.VISIBLE
            barOfWorkouts?.visibility = View.VISIBLE
        }
    }

    /**
     * requireView throws if the fragment has no view yet, so the presenter can only be built after
     * the fragment's view is created.
     */
    private fun initUI() {
        listImg = controller.requireView().findViewById(R.id.list_img)
        listLayout = controller.requireView().findViewById(R.id.list_layout)
        nextMonthButton = controller.requireView().findViewById(R.id.next_month_image)
        prevMonthButton = controller.requireView().findViewById(R.id.prev_month_image)
        dateTextView = controller.requireView().findViewById(R.id.date_text_view)
        calendarView = controller.requireView().findViewById(R.id.calendarView)
        eventsRecycler = controller.requireView().findViewById(R.id.events_recycler)
        emptyText = controller.requireView().findViewById(R.id.empty_text)
        barOfWorkouts = controller.requireView().findViewById(R.id.bar_of_workouts)
    }

    private fun setTheme() {
        // If the theme returns no accent color, the views keep their layout tints.
        KIOThemeManager.shared.accentColor()?.let { color ->
            nextMonthButton?.imageTintList = ColorStateList.valueOf(color)
            prevMonthButton?.imageTintList = ColorStateList.valueOf(color)
            listImg?.imageTintList = ColorStateList.valueOf(color)

            listLayout.backgroundTintList = ColorStateList.valueOf(color)

        }
    }

    fun initCalendar(selectedMonth: YearMonth) {

        calendarView?.dayBinder = object : DayBinder<DayViewContainerNew> {

            override fun create(view: View) = DayViewContainerNew(view)

            override fun bind(container: DayViewContainerNew, day: CalendarDay) {
                // A day is drawn as selected only when it equals the view model's selected date;
                // the event marker is false when no provider exists.
                val isVisibleAtAll = (controller.viewModel.selectedDate == day.date)
                container.bind(
                    day,
                    isVisibleAtAll,
                    controller.provider?.getEventDate(day.date) ?: false
                )

                container.view.setOnClickListener { onDayClick(day, this@CalendarPresenter, it) }
            }

            private fun onDayClick(day: CalendarDay, presenter: CalendarPresenter, view: View) {
                // Padding days from neighbouring months and repeat taps on the selected day are
                // ignored.
                if (day.owner == DayOwner.THIS_MONTH && presenter.controller.viewModel.selectedDate != day.date) {
                    val oldDate = presenter.controller.viewModel.selectedDate
                    presenter.controller.viewModel.selectedDate = day.date
                    // Both the new and the previous date are rebound so the highlight moves
                    // instead of appearing twice; on the first pick there is no old date.
                    presenter.calendarView?.notifyDateChanged(day.date)
                    if (oldDate != null) {
                        presenter.calendarView?.notifyDateChanged(oldDate)
                    }
                    presenter.controller.provider?.reloadRecycler()
                }
                println("CALENDAR_DATE ${day.date}")
            }
        }

        calendarView?.monthHeaderBinder = MonthHeaderBinder()
        // Every month scrolled into view, including by the arrow buttons, is passed to setMonth.
        calendarView?.monthScrollListener = {
            setMonth(it.yearMonth)
        }

        nextMonthButton?.setOnClickListener { onNextMonthClick(this, it) }
        prevMonthButton?.setOnClickListener { onPrevMonthClick(this, it) }

        val currentMonth = YearMonth.now()
        // The calendar spans 120 months before and after the current month, 241 months in all.
        val firstMonth = currentMonth.minusMonths(120)
        val lastMonth = currentMonth.plusMonths(120)
        // Weeks start on the day the default locale uses, for example Monday or Sunday.
        val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek

        calendarView?.setup(firstMonth, lastMonth, firstDayOfWeek)
        calendarView?.outDateStyle = OutDateStyle.END_OF_ROW

        calendarView?.scrollToMonth(selectedMonth)

    }

    private fun onNextMonthClick(presenter: CalendarPresenter, view: View) {
        // With a visible month the calendar scrolls one month on and the scroll listener then
        // calls setMonth; without one, the view model's month is advanced and setMonth is called
        // directly without scrolling.
        val calendarMonth = presenter.calendarView?.findFirstVisibleMonth()
        if (calendarMonth != null) {
            presenter.calendarView?.smoothScrollToMonth(calendarMonth.yearMonth.next)
        } else {
            val currentMonth = presenter.controller.viewModel.selectedMonth.plusMonths(1)
            presenter.setMonth(currentMonth)
        }
    }

    /**
     * Mirrors onNextMonthClick, stepping one month back.
     */
    private fun onPrevMonthClick(presenter: CalendarPresenter, view: View) {
        val calendarMonth = presenter.calendarView?.findFirstVisibleMonth()
        if (calendarMonth != null) {
            presenter.calendarView?.smoothScrollToMonth(calendarMonth.yearMonth.previous)
        } else {
            val currentMonth = presenter.controller.viewModel.selectedMonth.minusMonths(1)
            presenter.setMonth(currentMonth)
        }
    }

    // Months already loaded only refresh the UI; others trigger a new load.
    fun setMonth(month: YearMonth) {
        // Counts as not loaded when the provider, its view model or its loaded set is null.
        val isLoadedMonth = controller.provider?.viewModel?.loadedMonth?.contains(month) ?: false
        if (isLoadedMonth) {
            println("MONTH_HERE_UPLOADED $month ||| ${controller.provider?.viewModel?.loadedMonth}")
            setEmptyText(false)
            controller.viewModel.selectedMonth = month
            // The title is the month name alone for the current year; a month from another year
            // also gets its year, as in the month name followed by the year. The formatter uses
            // the default locale.
            val yearValue = monthTitleFormatter.format(month) + if (month.year != YearMonth.now().year) " ${month.year}" else ""
            dateTextView?.text = yearValue
            controller.provider?.updateDateInUI()
        } else {
            println("MONTH_HERE_NEW $month ||| ${controller.provider?.viewModel?.loadedMonth}")
            // The placeholder stays visible until the provider finishes loading the new month.
            setEmptyText(true)
            controller.viewModel.selectedMonth = month
            val yearValue = monthTitleFormatter.format(month) + if (month.year != YearMonth.now().year) " ${month.year}" else ""
            dateTextView?.text = yearValue
            controller.provider?.loadDate()
        }
    }

    private fun initEventAdapter() {
        // A vertical, non-reversed layout manager built from the recycler's own context.
        eventsRecycler?.layoutManager = LinearLayoutManager(eventsRecycler?.context, LinearLayoutManager.VERTICAL, false)
        eventsRecycler?.adapter = recyclerAdapter
    }

}
