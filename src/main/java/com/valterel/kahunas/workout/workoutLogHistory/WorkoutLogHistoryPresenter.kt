/*
 * Drives the two-page workout log history UI, with a calendar page and an exercise page.
 * Construction finds the header, tab and pager views in the fragment's view, applies the accent
 * colour and fills the page list. initViewPager must be called afterwards. It attaches the
 * adapter, keeps the header title in step with the selected page, links the tabs through
 * TabLayoutMediator and passes the ViewModel's user to both pages.
 */
package com.valterel.kahunas.workout.workoutLogHistory

import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.workout.workoutLogHistory.calendar.CalendarFragment
import com.valterel.kahunas.workout.workoutLogHistory.exercises.ExerciseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.util.ArrayList

class WorkoutLogHistoryPresenter(var controller: WorkoutLogHistoryFragment) {
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null
    var fragments: ArrayList<Fragment> = ArrayList()
    /**
     * These two instances are created once, and the adapter returns these same objects for
     * positions 0 and 1.
     */
    private var calendarFragment: CalendarFragment = CalendarFragment()
    private var exerciseFragment: ExerciseFragment = ExerciseFragment()
    var headerTitle: TextView? = null
    var headerBackBtn: ImageButton? = null

    init {
        // initUI has to run first, because setTheme styles tabLayout, which initUI finds.
        initUI()
        setTheme()
        setTabs()
    }

    private fun setTabs() {
        fragments.clear()
        fragments.add(calendarFragment)
        fragments.add(exerciseFragment)
    }

    private fun initUI() {
        headerTitle = controller.view?.findViewById(R.id.header_main_title)
        headerBackBtn = controller.view?.findViewById(R.id.back_btn)
        tabLayout = controller.view?.findViewById(R.id.tab_layout)
        viewPager = controller.view?.findViewById(R.id.view_pager)
    }

    private fun setTheme() {
        val kioThemeColor = KIOThemeManager.shared.accentColor()

        // With no accent colour set, the tab colours are left at their defaults.
        kioThemeColor?.let { accent ->
            this.controller.context?.resources?.getColor(
                R.color.greyTitleColor,
                this.controller.context?.theme
            )?.let {
                // Unselected tabs use the grey title colour and the selected tab uses the accent.
                tabLayout?.setTabTextColors(
                    it,
                    accent
                )
            }

            tabLayout?.setSelectedTabIndicatorColor(accent)
        }
    }

    fun setTitle(position: Int) {
        // Any position other than 0 or 1 leaves the header text unchanged.
        when(position) {
            0 -> headerTitle?.text = controller.context?.resources?.getString(R.string.calendar)
            1 -> headerTitle?.text = controller.context?.resources?.getString(R.string.exercises)
        }
    }

    /**
     * Position 0 gets the "workouts" label and every other position gets "exercises". The tab
     * label at 0 therefore differs from the "calendar" header title that setTitle shows for the
     * same page.
     */
    fun setTabsTitle(position: Int): String {
        return if (position == 0) {
            this.controller.context?.resources?.getString(R.string.workouts).toString()
        } else {
            this.controller.context?.resources?.getString(R.string.exercises).toString()
        }
    }

    fun initViewPager() {
        viewPager?.adapter = object : FragmentStateAdapter(
            this.controller.childFragmentManager, this.controller.lifecycle
        ) {
            override fun getItemCount(): Int {
                // The page count follows the list built in setTabs, which is 2.
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }

        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Each page change, whether by swipe or tab tap, updates the header title.
                setTitle(position)
            }
        })

        tabLayout?.let {
            viewPager?.let { pager ->
                TabLayoutMediator(it, pager) { tab, position ->
                    tab.text = setTabsTitle(position)
                    // This runs while each tab is configured, once per position.
                    this.viewPager?.setCurrentItem(tab.position, true)
                }.attach()
            }
        }
        // The user is passed after the pager is set up. If there is no ViewModel or user, neither
        // page receives one.
        setUser()
    }

    private fun setUser() {
        this.controller.viewModel?.let {
            it.currentUser?.let {
                this.calendarFragment.setUser(it)
                this.exerciseFragment.setUser(it)
            }
        }
    }
}
