/*
 * Base for the daily progress tabs. A subclass only turns the fetched check-ins into title/value
 * rows, and may add a summary taken from the raw response. Data loads when the view is created,
 * and again whenever user is set while a view exists. The tab host can therefore assign the user
 * before or after the tab is shown. A failed or unparsable response shows the empty state.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.habits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse

/**
 * A daily progress tab: loads the user's daily check-ins and shows the rows the tab makes of them.
 */
abstract class DailyCheckInsTabFragment : Fragment() {

    // Set by the tabs' host; loads again when the view is already there.
    var user: KIOUser? = null
        set(value) {
            field = value
            // Without a view this only stores the user, and onViewCreated does the load.
            if (view != null) loadData()
        }

    protected abstract fun rows(entries: List<KIOCheckIn>): List<Pair<String, String>>

    /**
     * The default empty summary keeps the summary text hidden.
     */
    protected open fun summary(response: ApiResponse?): String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_daily_rows, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = DailyRowsAdapter()
        }
        loadData()
    }

    private fun loadData() {
        // With no user, no request is made and the list keeps what it showed.
        val uuid = user?.uuid ?: return
        ApiClient.dailyCheckIns(uuid, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                // A parse failure and a null body both end as an empty list, which shows the empty
                // state.
                val entries: List<KIOCheckIn> = try {
                    Gson().fromJson(response?.data, object : TypeToken<ArrayList<KIOCheckIn>>() {}.type)
                } catch (e: Exception) {
                    null
                } ?: emptyList()
                show(rows(entries), summary(response))
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                show(emptyList(), "")
            }
        })
    }

    private fun show(rows: List<Pair<String, String>>, summary: String) {
        // A response that arrives after the view is destroyed is dropped.
        val view = view ?: return
        (view.findViewById<RecyclerView>(R.id.recycler_view).adapter as? DailyRowsAdapter)?.updateItems(rows)
        view.findViewById<TextView>(R.id.summary_text_view).apply {
            text = summary
            visibility = if (summary.isEmpty()) View.GONE else View.VISIBLE
        }
        // The empty state depends only on the rows, so a summary can show alongside it.
        view.findViewById<View>(R.id.empty_text_view).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
    }
}
