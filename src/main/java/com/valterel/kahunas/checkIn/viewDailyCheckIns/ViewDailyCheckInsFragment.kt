/*
 * Shows a user's daily check-in data as swipeable tabs with a tab strip. The user is parsed from
 * the "user" argument's JSON into the view model, and an observer pushes each value into all four
 * tab fragments. The visible tabs depend on that user: habits and weight appear only with a
 * non-empty habit_form_id, progress photos always appear, and data appears only when
 * allow_graph_data is 1. For example, an empty habit_form_id with allow_graph_data 1 gives two
 * tabs, photos then data. The pager is built only after the tabs list is filled.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.valterel.kahunas.R
import com.valterel.kahunas.checkIn.viewDailyCheckIns.habits.ViewDailyHabitsFragment
import com.valterel.kahunas.checkIn.viewDailyCheckIns.photos.ProgressPhotosFragment
import com.valterel.kahunas.checkIn.viewDailyCheckIns.weight.ViewDailyWeightFragment
import com.valterel.kahunas.coach.clientView.data.ClientDataTabFragment
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson

class ViewDailyCheckInsFragment : Fragment() {
    lateinit var viewModel: ViewDailyCheckInsViewModel

    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null

    var habitsFragment: ViewDailyHabitsFragment = ViewDailyHabitsFragment()
    var weightFragment: ViewDailyWeightFragment = ViewDailyWeightFragment()
    var photosFragment: ProgressPhotosFragment = ProgressPhotosFragment()
    var dataFragment: ClientDataTabFragment = ClientDataTabFragment()

    var tabs = ArrayList<Fragment>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { return inflater.inflate(R.layout.fragment_view_daily_check_ins, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(ViewDailyCheckInsViewModel::class.java)
        val currentUser = viewModel.currentUser
        // Gson returns null for a missing argument, so the tab checks below then treat the user as
        // absent.
        currentUser.value = Gson().fromJson(this.arguments?.getString("user"), KIOUser::class.java)
        // Tab fragments restored with this screen (after a configuration change) are the ones the
        // pager shows again, so they take the fields' place.
        childFragmentManager.fragments.forEach {
            when (it) {
                is ViewDailyHabitsFragment -> habitsFragment = it
                is ViewDailyWeightFragment -> weightFragment = it
                is ProgressPhotosFragment -> photosFragment = it
                is ClientDataTabFragment -> dataFragment = it
            }
        }
        // Every tab fragment receives the user, including fragments that are not added as tabs.
        viewModel.currentUser.observe(viewLifecycleOwner) { value -> habitsFragment.user = value; weightFragment.user = value; photosFragment.setUser(value)
            dataFragment.user = value}

        // The list is rebuilt on each view creation, so tab order always follows the current
        // user's settings.
        tabs = ArrayList()

        if (!viewModel.currentUser.value?.habit_form_id.isNullOrEmpty()) {
            tabs.add(habitsFragment)
            tabs.add(weightFragment)
        }
        tabs.add(photosFragment)
        // The value is converted with toInt, so only a value that converts to exactly 1 adds the
        // data tab.
        if (viewModel.currentUser.value?.allow_graph_data?.toInt() == 1) {
            tabs.add(dataFragment)
        }
        initUI()
        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener { this.activity?.onBackPressed() }
    }

    private fun initUI() {
        tabLayout = requireView().findViewById(R.id.tab_layout)
        viewPager = requireView().findViewById(R.id.view_pager)
        requireView().findViewById<TextView>(R.id.title_text_view).text = Section.DailyCheckIns.title

        viewPager?.adapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            // The count follows the tabs list, and the adapter hands out the stored instances
            // instead of creating new ones.
            override fun getItemCount(): Int { return tabs.size }
            override fun createFragment(position: Int): Fragment { return tabs[position] }
        }
        viewPager?.let { viewPager ->
            tabLayout?.let { tabLayout ->
                TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                    tab.text = when (tabs[position]) { habitsFragment -> { "Daily Habits" }
                        weightFragment -> { "Weight" }
                        photosFragment -> { "Progress Photos" }
                        dataFragment -> { "Data" }
                        else -> { "" } }
                    viewPager.setCurrentItem(tab.position, true) }.also { mediator -> mediator.attach() } }
        }

        setTheme()
    }

    fun setTheme() {
        // Tinting happens only when the theme manager supplies an accent colour; otherwise the
        // layout's defaults remain.
        KIOThemeManager.shared.accentColor()?.toInt()?.let { color ->
            requireView().findViewById<ImageButton>(R.id.back_button).imageTintList = ColorStateList.valueOf(color)
            tabLayout?.setTabTextColors(R.color.SecondaryTextColor, color)
            // When a context is available, the resolved secondary colour replaces the text colours
            // set on the line above, and selected tabs use the accent.
            context?.resources?.getColor(R.color.SecondaryTextColor, context?.theme)?.let { secondaryColor ->
                tabLayout?.setTabTextColors(secondaryColor, color)
            }
            // The selected-tab indicator uses the same accent colour as the selected tab text.
            tabLayout?.setSelectedTabIndicatorColor(color)
        }
    }
}
