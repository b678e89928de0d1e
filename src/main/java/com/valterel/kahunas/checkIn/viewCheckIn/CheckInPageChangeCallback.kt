/*
 * Rewrites the host's title text each time the pager settles on a page, reading the name from the
 * same list the pager shows.
 */
package com.valterel.kahunas.checkIn.viewCheckIn

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn

/**
 * Shows the name of the check-in swiped to.
 */
class CheckInPageChangeCallback(
    var items: ArrayList<KIOCheckIn>?,
    var presenter: ViewCheckInContainerPresenter
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        val item = items?.getOrNull(position) ?: return
        // An out-of-range position or a check-in without a name leaves the previous title in
        // place.
        item.checkin_name?.let {
            presenter.controller.view?.findViewById<TextView>(R.id.title_text_view)?.text = it
        }
    }
}
