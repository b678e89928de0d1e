/*
 * Shows a coach's dashboard of one client. The client is kept in a fragment-scoped view model,
 * which is filled once from the JSON "user" argument. A ViewClientProvider, built after that,
 * carries out each button's action. When the view is destroyed, the provider's goal status is
 * stopped and the provider is released.
 */
package com.valterel.kahunas.coach.clientView.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

/**
 * The coach's dashboard of one client (argument "user", JSON): their plans and goal countdown.
 */
class ViewClientFragment : Fragment() {

    private lateinit var viewModel: ViewClientViewModel
    private var provider: ViewClientProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_view_client, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it outlives a recreated view.
        viewModel = ViewModelProvider(this).get(ViewClientViewModel::class.java)
        // The argument is parsed only while the view model is empty, so a recreated view keeps the
        // client already held. Without a "user" argument, currentUser stays null.
        if (viewModel.currentUser.value == null) {
            arguments?.getString("user")?.let { viewModel.currentUser.value = Gson().fromJson(it, KIOUser::class.java) }
        }
        // Built after currentUser is set, so the provider is created with the client already in
        // the view model.
        provider = ViewClientProvider(this, viewModel)

        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        // The calls below go through provider?, so clicks that arrive after onDestroyView do
        // nothing.
        view.findViewById<View>(R.id.diet_plan_button).setOnClickListener { provider?.openDietPlan() }
        view.findViewById<View>(R.id.workout_plan_button).setOnClickListener { provider?.openWorkoutPlan() }
        view.findViewById<View>(R.id.supplement_plan_button).setOnClickListener { provider?.openSupplementPlan() }
        view.findViewById<View>(R.id.check_ins_button).setOnClickListener { provider?.openSection(Section.CheckIns) }
        view.findViewById<View>(R.id.notes_button).setOnClickListener { provider?.openSection(Section.Notes) }
        view.findViewById<View>(R.id.cardio_button).setOnClickListener { provider?.openSection(Section.Cardio) }
    }

    override fun onDestroyView() {
        // Stopped before the reference is dropped, because once provider is null the goal status
        // can no longer be reached from here.
        provider?.stopClientGoalStatus()
        provider = null
        super.onDestroyView()
    }
}
