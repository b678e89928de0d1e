/*
 * Shows a countdown to the client's goal date inside a supplied view with three value/unit slots.
 * The date is read from DataManager and parsed as a Joda LocalDate. updateGoalStatus hides the
 * view when there is no date; otherwise it looks up the slot TextViews and splits the remaining
 * time into weeks, days, hours, minutes and seconds. Three of those fields, chosen by how much
 * time is left, are written to the slots once. When under a day remains, a timer also rewrites
 * hours, minutes and seconds on each tick, and stopGoalCountdownTimer stops and releases it.
 */
package com.valterel.kahunas.supportingFiles.checkIn

import android.view.View
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.timerx.core.Timer
import com.valterel.kahunas.supportingFiles.timerx.core.TimerBuilder
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.joda.time.Interval
import org.joda.time.LocalDate
import org.joda.time.Period
import org.joda.time.PeriodType

/**
 * goalCountDownView may be null, in which case every view access is skipped; a non-null title
 * replaces the text of goal_timer_title.
 */
class ClientGoalMoniter(private val goalCountDownView: View?, private val title: String?) {
        private var goalTimer1Value: TextView? = null
        private var goalTimer1Unit: TextView? = null
        private var goalTimer2Value: TextView? = null
        private var goalTimer2Unit: TextView? = null
        private var goalTimer3Value: TextView? = null
        private var goalTimer3Unit: TextView? = null
        /**
         * These are parallel lists: entry i holds the number and plural unit for slot i + 1. Both
         * are cleared on each recalculation.
         */
        private val timeValuesList = ArrayList<String>()
        private val timeUnitsList = ArrayList<String>()
        private var goalCountDownTimer: Timer? = null

    fun updateGoalStatus(){
        val goalCountDown = DataManager.shared.clientGoalCountdown
        if (!goalCountDown.isNullOrEmpty()){
            if (title != null)
                goalCountDownView?.findViewById<TextView>(R.id.goal_timer_title)?.text = title
            goalCountDownView?.visibility = View.VISIBLE
            // Each slot layout reuses the same inner ids, so the outer layout id is what picks the
            // slot.
            initViews()
            if (!goalCountDown.isNullOrEmpty()){
                startUpdatingStatus(goalCountDown)
            }
        }else{
            goalCountDownView?.visibility = View.GONE
        }
    }

    private fun initViews(){
        goalTimer1Value = goalCountDownView?.findViewById<View>(R.id.timer_value_1_layout)?.findViewById(R.id.goal_timer_item_time_text)
        goalTimer1Unit = goalCountDownView?.findViewById<View>(R.id.timer_value_1_layout)?.findViewById(R.id.goal_timer_item_time_unit)

        goalTimer2Value = goalCountDownView?.findViewById<View>(R.id.timer_value_2_layout)?.findViewById(R.id.goal_timer_item_time_text)
        goalTimer2Unit = goalCountDownView?.findViewById<View>(R.id.timer_value_2_layout)?.findViewById(R.id.goal_timer_item_time_unit)

        goalTimer3Value = goalCountDownView?.findViewById<View>(R.id.timer_value_3_layout)?.findViewById(R.id.goal_timer_item_time_text)
        goalTimer3Unit = goalCountDownView?.findViewById<View>(R.id.timer_value_3_layout)?.findViewById(R.id.goal_timer_item_time_unit)
    }

    /**
     * goalCountDown must be accepted by LocalDate.parse; a malformed string throws there, and
     * nothing catches it.
     */
    private fun startUpdatingStatus(goalCountDown:String){
        timeValuesList.clear()
        timeUnitsList.clear()
        val currentDate = Date()
        // toDate gives the start of the goal day in the default time zone, so on the goal day
        // itself the goal has already passed.
        val goalDate = LocalDate.parse(goalCountDown).toDate()
        // Comparing both epoch times as Durations equals goal millis > now millis. A goal at or
        // before now yields a null interval instead of a Joda Interval, which would reject an end
        // before its start.
        val interval = if (goalDate.time.toDuration(DurationUnit.MILLISECONDS).compareTo(currentDate.time.toDuration(DurationUnit.MILLISECONDS)) > 0) {
            Interval(currentDate.time, goalDate.time) // Ensures positive intervals
        } else {
            null
        }
        // The period is split into weeks, days and time fields (a year or more counts in weeks).
        val period = interval?.toPeriod(PeriodType.yearWeekDayTime().withYearsRemoved())
        val milliseconds= interval?.toDurationMillis()
        val weeks = period?.weeks
        val days = period?.days
        val hours = period?.hours
        val minutes = period?.minutes
        val seconds = period?.seconds
        // All five fields are null only when the interval is null, so a passed goal hides the
        // view; otherwise every field is set, which the !! calls below rely on.
        if (weeks == null && days == null&& hours == null&& minutes == null&& seconds == null) {
            goalCountDownView?.visibility = View.GONE
       }else{
            // The shown fields depend on size: with weeks, weeks/days/hours; with days only,
            // days/hours/minutes; under a day, hours/minutes/seconds. Example: 10 days 3 hours
            // gives weeks 1, days 3, hours 3.
            if (weeks!! > 0) {
                timeValuesList.add(Extensions.addZeroBeforeNumber(weeks, weeks))
                goalCountDownView?.context?.resources?.getQuantityString(
                    R.plurals.week, weeks)?.let { timeUnitsList.add(it) }
            }
            // Days stay visible beside weeks even when zero, so 14 days shows 2 weeks, 0 days, 0
            // hours.
            if (days!! > 0 || weeks > 0) {
                timeValuesList.add(Extensions.addZeroBeforeNumber(days, days))
                goalCountDownView?.context?.resources?.getQuantityString(
                    R.plurals.day, days)?.let { timeUnitsList.add(it) }
            }
            timeValuesList.add(Extensions.addZeroBeforeNumber(hours!!, hours))
            goalCountDownView?.context?.resources?.getQuantityString(
                R.plurals.hour,
                hours
            )?.let { timeUnitsList.add(it) }
            if (weeks == 0) {
                timeValuesList.add(Extensions.addZeroBeforeNumber(minutes!!, minutes))
                goalCountDownView?.context?.resources?.getQuantityString(
                    R.plurals.mins,
                    minutes
                )?.let { timeUnitsList.add(it) }
            }
            // Only under a day are seconds added and the live counter started with the full
            // remaining milliseconds.
            if (weeks == 0 && days == 0) {
                timeValuesList.add(Extensions.addZeroBeforeNumber(seconds!!, seconds))
                goalCountDownView?.context?.resources?.getQuantityString(
                    R.plurals.second,
                    seconds
                )?.let { timeUnitsList.add(it) }
                startGoalCounter(milliseconds)
            }
            // The when has branches for indexes 0 to 2 only, matching the three fields chosen
            // above.
            for (i in 0 until  timeValuesList.size) {
                when (i) {
                    0 -> {
                        goalTimer1Value?.text = timeValuesList[i]
                        goalTimer1Unit?.text = timeUnitsList[i]
                    }
                    1 -> {
                        goalTimer2Value?.text = timeValuesList[i]
                        goalTimer2Unit?.text = timeUnitsList[i]
                    }
                    2 -> {
                        goalTimer3Value?.text = timeValuesList[i]
                        goalTimer3Unit?.text = timeUnitsList[i]
                    }
                }
            }
        }
    }

    /**
     * startTime comes from a non-null interval, because this is reached only when the goal lies
     * ahead.
     */
    private fun startGoalCounter(startTime: Long?) {
            val builder = TimerBuilder()
            builder.startTime(startTime!!, TimeUnit.MILLISECONDS)
                .startFormat("HH:MM:SS")
                .useExactDelay(true)
                .onTick { remainingTime, timeAsString ->
                    val period = Period(remainingTime)
                    // Period(long) fills only the time fields, so for this under-a-day duration,
                    // hours, minutes and seconds cover it all; they are written with toString, not
                    // Extensions.addZeroBeforeNumber.
                    val hours = period.hours
                    val minutes = period.minutes
                    val seconds = period.seconds
                    goalTimer1Value?.text = hours.toString()
                    goalTimer1Unit?.text =  goalCountDownView?.context?.resources?.getQuantityString(
                        R.plurals.hour,
                        hours
                    )
                    goalTimer2Value?.text = minutes.toString()
                    goalTimer2Unit?.text =  goalCountDownView?.context?.resources?.getQuantityString(
                        R.plurals.mins,
                        minutes
                    )
                    goalTimer3Value?.text = seconds.toString()
                    goalTimer3Unit?.text =  goalCountDownView?.context?.resources?.getQuantityString(
                        R.plurals.second,
                        seconds
                    )
                }
                .actionWhen(0L, TimeUnit.SECONDS) {
                    // When the action registered for 0 seconds runs, the whole countdown view is
                    // hidden.
                    goalCountDownView?.visibility = View.GONE
                }
            goalCountDownTimer = builder.build()
            goalCountDownTimer?.start()
    }

    /**
     * Does nothing when no timer was started because a day or more remained.
     */
    fun stopGoalCountdownTimer(){
        goalCountDownTimer?.stop()
        goalCountDownTimer?.release()
    }
}
