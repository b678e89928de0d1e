/*
 * Drives the check-in viewer's UI for a ViewCheckInContainerFragment by reading views straight
 * from the fragment's view. It sets up the header and its popup menu, fills a ViewPager2 with
 * check-in pages, and shows the user's avatar and name. Construction runs initUI and showSwipeHint
 * at once, so the fragment's view must already exist and its viewModel must be set, or the view!!
 * lookups and the lateinit read fail. Menu actions go to the fragment's provider with the pager's
 * current page index, and setupPages and setUser fill in content after construction.
 */
package com.valterel.kahunas.checkIn.viewCheckIn

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.uiUtils.Section

class ViewCheckInContainerPresenter(var controller: ViewCheckInContainerFragment) {
    var viewPager: ViewPager2? = null
    var menuButton: ImageButton? = null
    var userView: LinearLayout? = null
    init {
        initUI()
        showSwipeHint()
    }

    private fun initUI() {
        userView = controller.view!!.findViewById(R.id.top_user_view)
        // The user row stays hidden until setUser fills it.
        userView?.visibility = View.GONE
        controller.view!!.findViewById<TextView>(R.id.header_main_title).text = "Check-in details"
        controller.view!!.findViewById<TextView>(R.id.header_main_title).textSize = 20f
        viewPager = controller.view!!.findViewById<ViewPager2>(R.id.view_pager)
        menuButton = controller.view!!.findViewById(R.id.header_menu_btn)
        menuButton?.visibility = View.VISIBLE
        // In QnA mode the title comes from Section.InitQnA and the menu is hidden, overriding the
        // visibility set just above.
        if (controller.viewModel.isQnA()) {
            controller.view!!.findViewById<TextView>(R.id.header_main_title)?.text = Section.InitQnA.title
            menuButton?.visibility = View.GONE
        }
        menuButton?.setOnClickListener {
            val popupMenu = PopupMenu(controller.context, it)
            // Item id 1 deletes and id 2 completes; the complete option is added only when the
            // current user is a coach.
            popupMenu.menu.add(0, 1, 1, "Delete Check In")
            if (DataManager.getShared().getCurrentUser()?.isCoach() == true) {
                popupMenu.menu.add(0, 2, 2, "Complete Check In")
            }
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    1 -> {
                        // If the pager was not found, currentItem is null and nothing is sent to
                        // the provider.
                        val currentItem = viewPager?.currentItem
                        currentItem?.let {
                            controller.provider?.deleteCheckInAt(currentItem)
                        }
                        return@setOnMenuItemClickListener true
                    }
                    2 -> {
                        val currentItem = viewPager?.currentItem
                        currentItem?.let {
                            controller.provider?.completeCheckInPressedAt(currentItem)
                        }
                        return@setOnMenuItemClickListener true
                    }
                    else -> true
                }
            }
            popupMenu.show()
        }

        setTheme()
    }

    fun setupPages(items: ArrayList<KIOCheckIn>?, currentPage: Int, qna: Boolean) {
        // The pager only jumps to currentPage and updates the title when the item count differs
        // from the old adapter's. With no adapter yet, the counts always differ. A same-size list
        // keeps the visible page: a new adapter starts on the first page, so the pager goes back.
        val itemsChanged = viewPager?.adapter?.itemCount != items?.size
        val shownPage = viewPager?.currentItem ?: 0
        viewPager?.adapter = CheckInPagerAdapter(items, this, qna, controller)
        // When the counts differ, currentPage must be a valid index into items, since get throws
        // otherwise; the title is left as it is when that check-in has no name.
        if (itemsChanged) {
            viewPager?.setCurrentItem(currentPage, false)
            items?.get(currentPage)?.checkin_name?.let {
                controller.view!!.findViewById<TextView>(R.id.title_text_view).text = it
            }
        } else viewPager?.setCurrentItem(shownPage, false)
        viewPager?.registerOnPageChangeCallback(
            CheckInPageChangeCallback(
                items,
                presenter = this
            )
        )
        // This method only ever turns the menu on, so an empty list keeps whatever visibility
        // initUI set.
        if (items?.isNotEmpty() == true && !qna) {
            menuButton?.visibility = View.VISIBLE
        }


    }

    fun setUser(user: KIOUser) {
        // The avatar URL is passed through ApiHelper's getUrlWithHeaders before Glide loads it
        // into the image view.
        Glide.with(controller.view!!.findViewById<ImageView>(R.id.avatar_image_view).context)
            .load(ApiHelper().getUrlWithHeaders(user.profile)).into(controller.view!!
                .findViewById<ImageView>(R.id.avatar_image_view))
        controller.view!!.findViewById<TextView>(R.id.user_name_text_view).text = user.getFullName()
        userView?.visibility = View.VISIBLE
    }

    fun setTheme() {
        // With no accent color, both buttons keep their layout tint.
        val tintColor = KIOThemeManager.getShared().accentColor()
        tintColor?.let {
            controller.view!!.findViewById<ImageButton>(R.id.chat_button).imageTintList = ColorStateList.valueOf(it)
            menuButton?.imageTintList = ColorStateList.valueOf(it)
        }
    }

    fun showSwipeHint() {
        // The hint shows until the saved string equals "true". On first run nothing is saved, so
        // the alert appears and "true" is stored, and later presenters skip it. The flag is saved
        // even when the fragment has no activity and no alert was shown.
        val show = DataManager.getShared().getSavedString("showSwipeHint")
        if (show != "true") {
            controller.activity?.let { activity ->
                with(Extensions) {
                    activity.showAlert(msg = "Use swipe gesture to switch between check ins", okBtn = "Ok", okAction = { dialogInterface, i -> dialogInterface.dismiss() })
                }
            }
            DataManager.getShared().saveString("true", "showSwipeHint")
        }
    }
}
