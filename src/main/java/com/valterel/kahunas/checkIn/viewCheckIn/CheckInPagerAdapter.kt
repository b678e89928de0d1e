/*
 * Feeds the check-in pager. The page count follows the items list. Each page fragment gets its
 * check-in, the user from the container's view model and the Q&A flag, set as properties right
 * after construction.
 */
package com.valterel.kahunas.checkIn.viewCheckIn

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.valterel.kahunas.checkIn.viewCheckIn.viewCheckInPage.ViewCheckInFragment
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn

/**
 * One ViewCheckInFragment page per check-in, handed its check-in, user and mode before it is shown.
 */
class CheckInPagerAdapter(
    var items: ArrayList<KIOCheckIn>?,
    var presenter: ViewCheckInContainerPresenter,
    var qna: Boolean,
    var controller: ViewCheckInContainerFragment
) : FragmentStateAdapter(controller) {

    /**
     * A null list gives no pages.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun createFragment(position: Int): Fragment = ViewCheckInFragment().apply {
        checkIn = items?.get(position)
        // Reads the user when the page is created, so pages made before currentUser is set get
        // null.
        currentUser = controller.viewModel.currentUser.value
        isQna = qna
    }

}
