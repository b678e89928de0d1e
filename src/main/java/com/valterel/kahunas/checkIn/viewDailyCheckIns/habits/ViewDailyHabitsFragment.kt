package com.valterel.kahunas.checkIn.viewDailyCheckIns.habits

import com.valterel.kahunas.supportingFiles.model.KIOCheckIn

/**
 * The habits answered each day (weights are on their own tab).
 */
class ViewDailyHabitsFragment : DailyCheckInsTabFragment() {
    override fun rows(entries: List<KIOCheckIn>): List<Pair<String, String>> = entries.map { entry ->
        entry.date.orEmpty() to entry.fields.orEmpty().filter { it.type != "weight" }
            .joinToString("\n") { "${it.label.orEmpty()}: ${it.stringValue.orEmpty()}" }
    }
}
