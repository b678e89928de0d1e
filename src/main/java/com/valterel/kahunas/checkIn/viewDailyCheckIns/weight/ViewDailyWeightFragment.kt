/*
 * Turns daily check-ins into dated weight rows for the shared daily check-ins tab, and builds a
 * start and current weight line from the response's otherWeightDetails.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.weight

import com.valterel.kahunas.checkIn.viewDailyCheckIns.habits.DailyCheckInsTabFragment
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.network.ApiResponse

/**
 * The weight logged each day, under the start and current weight.
 */
class ViewDailyWeightFragment : DailyCheckInsTabFragment() {
    /**
     * Each entry gives one row per field of type "weight", all labelled with the entry's date, so
     * a day with two weight fields gives two rows and a day with none gives no row.
     */
    override fun rows(entries: List<KIOCheckIn>): List<Pair<String, String>> = entries.flatMap { entry ->
        entry.fields.orEmpty().filter { it.type == "weight" }.map { entry.date.orEmpty() to it.stringValue.orEmpty() }
    }

    override fun summary(response: ApiResponse?): String {
        val details = response?.otherWeightDetails ?: return ""
        // Without a current weight there is no summary at all, even if a start weight is present.
        if (details.current_weight.isNullOrEmpty()) return ""
        val unit = details.weight_unit.orEmpty()
        return "Start: ${details.start_weight} $unit · Current: ${details.current_weight} $unit"
    }
}
