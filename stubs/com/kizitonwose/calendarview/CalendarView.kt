// Stand-in for kizitonwose CalendarView 1.x (not served here): a horizontal, month-paged list; each
// page is the month header (app:cv_monthHeaderResource) over the month's weeks, seven day cells
// (app:cv_dayViewResource) a row, starting on the set first day of the week.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.model.OutDateStyle
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import com.valterel.kahunas.R
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit

open class CalendarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var dayViewResource = 0
    var monthHeaderResource = 0

    // A new binder makes new cells, so the month pages are built again.
    var dayBinder: DayBinder<*>? = null
        set(value) { field = value; adapter = MonthAdapter() }
    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) { field = value; adapter = MonthAdapter() }
    var monthScrollListener: ((CalendarMonth) -> Unit)? = null
    var outDateStyle: OutDateStyle = OutDateStyle.END_OF_ROW
        set(value) { field = value; buildMonths() }

    private var startMonth: YearMonth? = null
    private var endMonth: YearMonth? = null
    private var firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY
    private var months: List<CalendarMonth> = emptyList()
    private var lastNotifiedMonth: CalendarMonth? = null

    init {
        // Only the day and header layouts are read in this stub; the library also reads attributes
        // such as cv_monthFooterResource, cv_inDateStyle, cv_outDateStyle, cv_maxRowCount,
        // cv_orientation and cv_scrollMode.
        context.obtainStyledAttributes(attrs, R.styleable.CalendarView, defStyleAttr, 0).apply {
            dayViewResource = getResourceId(R.styleable.CalendarView_cv_dayViewResource, 0)
            monthHeaderResource = getResourceId(R.styleable.CalendarView_cv_monthHeaderResource, 0)
            recycle()
        }
        // This stub is always horizontal and snaps one month per page; the library takes both from
        // cv_orientation and cv_scrollMode and defaults to vertical, continuous scrolling.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) notifyMonthScrollListenerIfNeeded()
            }
        })
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        this.startMonth = startMonth
        this.endMonth = endMonth
        this.firstDayOfWeek = firstDayOfWeek
        buildMonths()
    }

    fun scrollToMonth(month: YearMonth) {
        val index = indexOf(month)
        if (index < 0) return
        scrollToPosition(index)
        post { notifyMonthScrollListenerIfNeeded() }
    }

    fun smoothScrollToMonth(month: YearMonth) {
        val index = indexOf(month)
        if (index >= 0) smoothScrollToPosition(index)
    }

    fun findFirstVisibleMonth(): CalendarMonth? =
        months.getOrNull((layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

    fun findLastVisibleMonth(): CalendarMonth? =
        months.getOrNull((layoutManager as LinearLayoutManager).findLastVisibleItemPosition())

    /** Rebinds every month whose grid shows the date, as its own day or as an in/out date. */
    fun notifyDateChanged(date: LocalDate) {
        months.forEachIndexed { index, month ->
            if (month.weekDays.any { week -> week.any { it.date == date } }) adapter?.notifyItemChanged(index)
        }
    }

    fun notifyCalendarChanged() {
        adapter?.notifyDataSetChanged()
    }

    private fun indexOf(month: YearMonth) = months.indexOfFirst { it.yearMonth == month }

    private fun notifyMonthScrollListenerIfNeeded() {
        val lm = layoutManager as LinearLayoutManager
        var position = lm.findFirstCompletelyVisibleItemPosition()
        if (position == NO_POSITION) position = lm.findFirstVisibleItemPosition()
        val month = months.getOrNull(position) ?: return
        if (month != lastNotifiedMonth) {
            lastNotifiedMonth = month
            monthScrollListener?.invoke(month)
        }
    }

    private fun buildMonths() {
        val start = startMonth ?: return
        val end = endMonth ?: return
        val count = ChronoUnit.MONTHS.between(start, end).toInt() + 1
        months = (0 until count).map { buildMonth(start.plusMonths(it.toLong())) }
        lastNotifiedMonth = null
        notifyCalendarChanged()
    }

    private fun buildMonth(yearMonth: YearMonth): CalendarMonth {
        val first = yearMonth.atDay(1)
        val inDays = (first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
        val days = ArrayList<CalendarDay>()
        for (i in inDays downTo 1) days.add(CalendarDay(first.minusDays(i.toLong()), DayOwner.PREVIOUS_MONTH))
        for (d in 1..yearMonth.lengthOfMonth()) days.add(CalendarDay(yearMonth.atDay(d), DayOwner.THIS_MONTH))
        val cells = when (outDateStyle) {
            OutDateStyle.END_OF_ROW -> (days.size + 6) / 7 * 7
            OutDateStyle.END_OF_GRID -> 42
            OutDateStyle.NONE -> days.size
        }
        val last = yearMonth.atEndOfMonth()
        var next = 1L
        while (days.size < cells) days.add(CalendarDay(last.plusDays(next++), DayOwner.NEXT_MONTH))
        return CalendarMonth(yearMonth, days.chunked(7))
    }

    private class MonthHolder(val root: LinearLayout, val header: ViewContainer?) : ViewHolder(root) {
        val weeks = ArrayList<Pair<LinearLayout, List<ViewContainer>>>()
    }

    @Suppress("UNCHECKED_CAST")
    private inner class MonthAdapter : Adapter<MonthHolder>() {
        override fun getItemCount() = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
            val root = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val inflater = LayoutInflater.from(parent.context)
            val header = monthHeaderBinder?.takeIf { monthHeaderResource != 0 }?.let { binder ->
                val view = inflater.inflate(monthHeaderResource, root, false)
                root.addView(view)
                binder.create(view)
            }
            val holder = MonthHolder(root, header)
            repeat(6) {
                val row = LinearLayout(parent.context).apply { orientation = LinearLayout.HORIZONTAL }
                val cells = (0 until 7).map {
                    val view = inflater.inflate(dayViewResource, row, false)
                    view.layoutParams = LinearLayout.LayoutParams(0, view.layoutParams.height, 1f)
                    row.addView(view)
                    dayBinder?.create(view) ?: ViewContainer(view)
                }
                root.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                holder.weeks.add(row to cells)
            }
            return holder
        }

        override fun onBindViewHolder(holder: MonthHolder, position: Int) {
            val month = months[position]
            holder.header?.let { (monthHeaderBinder as? MonthHeaderFooterBinder<ViewContainer>)?.bind(it, month) }
            holder.weeks.forEachIndexed { index, (row, cells) ->
                val week = month.weekDays.getOrNull(index)
                row.visibility = if (week == null) View.GONE else View.VISIBLE
                week?.forEachIndexed { i, day -> (dayBinder as? DayBinder<ViewContainer>)?.bind(cells[i], day) }
            }
        }
    }
}
