/*
 * Shows the coach's plan sections as a list and sends a tap to the matching plans list screen,
 * passing the tapped section in a bundle under "plansSection". Two buttons lead elsewhere: one
 * opens a client picker dialog and then that client's dashboard, the other opens the calendar. All
 * navigation goes through the top-level nav controller reached from the hosting activity. If the
 * fragment has no activity or that activity has no controller, a tap does nothing.
 */
package com.valterel.kahunas.coach.plans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valterel.kahunas.R
import com.valterel.kahunas.calendar.editEvent.ChooseItemDialogFragment
import com.valterel.kahunas.calendar.editEvent.ChooseItemType
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.valterel.kahunas.uiUtils.SectionsAdapter

class PlansFragment : Fragment() {

    /**
     * The list shows the sections in this order. Each entry is also the value sent on under
     * "plansSection".
     */
    val sections = arrayListOf(
        Section.DietPlans,
        Section.WorkoutPlans,
        Section.SupplementPlans,
        Section.CheckIns,
        Section.QnA,
        Section.Vault
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter takes the sections and two lambdas. The trailing one receives the tapped
        // section and passes it to navigateToSection.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.sections_recycler)
        recyclerView.adapter = SectionsAdapter(
            sections,
            { },
        ) { section ->
            navigateToSection(section)
        }
        // The chosen client's dashboard gets the "user" that the chat's header hands it. The
        // dialog belongs to the activity, so that leaving this screen doesn't keep it for the return.
        view.findViewById<View>(R.id.clients_button).setOnClickListener {
            ChooseItemDialogFragment.newInstance<KIOUser>(ChooseItemType.Client) { client ->
                client?.let { activity?.topNavController()?.navigateTo(R.id.viewClientFragment, bundleOf("user" to Gson().toJson(it))) }
            }.show(requireActivity().supportFragmentManager, "ChooseItemDialog")
        }
        view.findViewById<View>(R.id.calendar_button).setOnClickListener {
            activity?.topNavController()?.navigateTo(R.id.calendarMainFragment)
        }
    }

    /**
     * Both branches build the same bundle and differ only in destination: WorkoutPlans goes to
     * plansListFragmentNew, and every other section goes to plansListFragment. Each null check
     * ends the call silently, so a tap while detached does nothing.
     */
    private fun navigateToSection(section: Section) {
        val bundle = Bundle().apply {
            putSerializable("plansSection", section)
        }
        with(Extensions) {
            // Workout plans open the newer list screen
            if (section == Section.WorkoutPlans) {
                val activity = this@PlansFragment.context?.getActivity()
                if (activity != null) {
                    val navController = activity.topNavController()
                    if (navController != null) {
                        navController.navigateTo(
                            R.id.plansListFragmentNew, bundle
                        )
                    }
                }
            } else {
                val activity = this@PlansFragment.context?.getActivity()
                if (activity != null) {
                    val navController = activity.topNavController()
                    if (navController != null) {
                        navController.navigateTo(
                            R.id.plansListFragment, bundle
                        )
                    }
                }
            }
        }
    }
}
