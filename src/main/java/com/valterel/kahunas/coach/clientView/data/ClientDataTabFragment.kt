package com.valterel.kahunas.coach.clientView.data

import com.valterel.kahunas.checkIn.viewDailyCheckIns.habits.DailyCheckInsTabFragment
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn

/**
 * The client's measured data: every numeric daily answer, by what was measured.
 */
class ClientDataTabFragment : DailyCheckInsTabFragment() {
    override fun rows(entries: List<KIOCheckIn>): List<Pair<String, String>> = entries.flatMap { entry ->
        entry.fields.orEmpty().filter { it.stringValue?.toDoubleOrNull() != null }
            .map { it.label.orEmpty() to "${it.stringValue} (${entry.date.orEmpty()})" }
    }.sortedBy { it.first }
}
