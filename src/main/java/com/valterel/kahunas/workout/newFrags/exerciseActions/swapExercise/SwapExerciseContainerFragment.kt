/*
 * Shows a two-tab pager, "Recommended" and "All", each holding an ExerciseFragment, for picking
 * the exercise to swap in. onViewCreated copies the swap arguments into fields, initLists passes
 * them into both tab fragments, and initViewPager hands that list to PagerAdapter and links the
 * tabs with TabLayoutMediator. onAttachFragment gives every ExerciseFragment child a callback that
 * can hide the tabs and pin the pager to the second page, or show the tabs again.
 */
package com.valterel.kahunas.workout.newFrags.exerciseActions.swapExercise

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.workout.workoutLogHistory.exercises.ExerciseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class SwapExerciseContainerFragment : Fragment() {

    /**
     * Pages in tab order; index i here pairs with titlesArray[i].
     */
    var fragments: ArrayList<Fragment> = arrayListOf()
    var titlesArray: ArrayList<String> = arrayListOf()

    /**
     * Swap settings for the child fragments; they stay null only when the fragment has no
     * arguments bundle.
     */
    var swapExercise: Boolean? = null
    var swapInternalPosition: Int? = null
    var swapMainPosition: Int? = null
    var swapMainType: Int? = null
    var exerciseTagsList: List<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_swap_exercise_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing keys read as false or 0 rather than null; only the tags list can come back null.
        arguments?.apply {
            swapExercise = getBoolean("swapexercise")
            swapMainType = getInt("maintype")
            swapMainPosition = getInt("mainposition")
            swapInternalPosition = getInt("internalposition")
            exerciseTagsList = getStringArrayList("tagslist")
        }
        initUI()
        setTheme()
        initTargets()
        // Must run before initViewPager, which hands this list to the adapter, and after the
        // fields above are set, since the fragments take them as constructor arguments.
        initLists()
        initViewPager()
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Runs as the pager attaches each child, so each tab fragment gets the callback when it is
        // attached.
        if (childFragment is ExerciseFragment) {
            childFragment.setCallback(object : ExerciseFragment.FragmentVisibilityCallback {
                override fun hideFragment() {
                    // Posted to the main looper so the pager and tab changes run on a later pass
                    // of the message loop, not inside the child's call.
                    Handler(Looper.getMainLooper()).post {
                        // Page 1 is "All"; jumping there without animation and disabling swipes
                        // keeps the user on it while the tabs are hidden.
                        requireView().findViewById<ViewPager2?>(R.id.view_pager)?.setCurrentItem(1, false)
                        requireView().findViewById<ViewPager2?>(R.id.view_pager)?.isUserInputEnabled = false
                        requireView().findViewById<TabLayout?>(R.id.tab_layout)?.visibility =
                            View.GONE
                        requireView().findViewById<ViewPager2?>(R.id.view_pager)?.visibility =
                            View.VISIBLE
                    }
                }

                // Runs at once, unlike hideFragment, and leaves the current page and swipe setting
                // as they are.
                override fun showFragment() {
                    requireView().findViewById<TabLayout?>(R.id.tab_layout)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<ViewPager2?>(R.id.view_pager)?.visibility =
                        View.VISIBLE
                }
            })
        }
    }

    private fun initUI() {
        requireView().findViewById<ImageButton?>(R.id.back_btn)?.visibility = View.VISIBLE
        requireView().findViewById<TextView?>(R.id.header_main_title)?.text = "Swap Exercises"
    }

    private fun setTheme() {
        // With no accent colour nothing changes and the tabs keep their layout colours; otherwise
        // unselected text is grey, and selected text and the indicator use the accent.
        KIOThemeManager.shared.accentColor()?.toInt()?.let { themeColor ->
            context?.resources?.getColor(R.color.greyTitleColor, context?.theme)?.let { greyColor ->
                requireView().findViewById<TabLayout?>(R.id.tab_layout)
                    ?.setTabTextColors(greyColor, themeColor)
            }
            requireView().findViewById<TabLayout?>(R.id.tab_layout)?.setSelectedTabIndicatorColor(themeColor)
        }

    }

    private fun initTargets() {
        requireView().findViewById<ImageButton?>(R.id.back_btn)?.setOnClickListener {
            context?.getActivity()?.topNavController()?.popBackStack()
        }
    }

    private fun initLists() {
        //add all the fragments here
        titlesArray.add("Recommended")
        titlesArray.add("All")
        // Recommended tab filters by exerciseTagsList; the two unnamed arguments are passed by
        // position.
        fragments.add(
            ExerciseFragment(
                searchByTags = true, swapExercise = swapExercise, swapMainType = swapMainType,
                swapMainPosition, swapInternalPosition, tagsList = exerciseTagsList
            )
        )
        // All tab has no tag filter and no tags list.
        fragments.add(
            ExerciseFragment(
                searchByTags = false, swapExercise = swapExercise, swapMainType = swapMainType,
                swapMainPosition, swapInternalPosition
            )
        )
    }

    private fun initViewPager() {
        val pager = PagerAdapter(childFragmentManager, lifecycle)
        // A limit of 2 keeps both pages alive off screen, so switching tabs does not rebuild them.
        requireView().findViewById<ViewPager2?>(R.id.view_pager)?.offscreenPageLimit = 2
        requireView().findViewById<ViewPager2?>(R.id.view_pager)?.adapter = pager
        requireView().findViewById<TabLayout?>(R.id.tab_layout)?.let {
            requireView().findViewById<ViewPager2?>(R.id.view_pager)?.apply {
                TabLayoutMediator(it, this) { tab, position ->
                    tab.text = titlesArray.getOrNull(position)
                    // Runs each time the mediator configures a tab, moving the pager to that tab's
                    // position.
                    currentItem = tab.position
                }.attach()
            }
        }
        // Added after attach, so the adapter's notifyDataSetChanged makes the mediator rebuild the
        // tabs from the filled list.
        pager.addFragment(fragments)
    }

    class PagerAdapter(manage: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(manage, lifecycle) {

        var newList: ArrayList<Fragment> = arrayListOf()
        override fun getItemCount(): Int {
            return newList.size
        }

        override fun createFragment(position: Int): Fragment {
            // Hands back the stored instance at that index rather than building a new one.
            return newList[position]
        }

        fun removeFragments() {
            newList.clear()
        }

        //add new data from caller
        fun addFragment(fragments: ArrayList<Fragment>) {
            newList.addAll(fragments)

            // Refreshes the whole pager, since the change is not reported item by item.
            notifyDataSetChanged()
        }
    }
}
