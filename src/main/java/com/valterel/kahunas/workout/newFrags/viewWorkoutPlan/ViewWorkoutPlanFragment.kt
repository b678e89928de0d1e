/*
 * Sets up the screen for viewing one workout plan. When the view is created, the ViewModel's plan
 * uuid, user and plan LiveData are cleared. The fragment then observes a "backstackbundle" Bundle
 * on the top navigation controller's current back stack entry, which can supply a plan uuid, a
 * user JSON string and a Section. After 500 ms it copies the plan uuid and a Gson-parsed KIOUser
 * into the ViewModel, then hands both to a new ViewWorkoutPlanProvider. A bundle that arrives
 * after that delay does not change the ViewModel.
 */
package com.valterel.kahunas.workout.newFrags.viewWorkoutPlan

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

class ViewWorkoutPlanFragment : Fragment() {

    private var provider: ViewWorkoutPlanProvider? = null
    var viewModel: ViewWorkoutPlanViewModel? = null
    var childFragManager: FragmentManager? = null
    private var planuuid: String? = null
    private var currentUser: String? = null
    private var planSection: Section? = null
    var isFirsStart = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_view_workout_plan, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is scoped to this fragment, so it can outlive the view and still carry
        // values from an earlier view of the same fragment.
        viewModel = ViewModelProvider(this).get(ViewWorkoutPlanViewModel::class.java)

        // Clearing these fields first means the ViewModel only holds what the delayed block below
        // sets for this view.
        viewModel?.currentPlanUUID = null
        viewModel?.currentUser = null

        viewModel?.currentPlan = MutableLiveData()

        this.childFragManager = childFragmentManager

        try {
            this.context?.let {
                it.getActivity()?.topNavController()?.let {
                    // The observer is tied to viewLifecycleOwner, so it stops when the view is
                    // destroyed. If the entry already holds a bundle, it is delivered once the
                    // view is started.
                    it.currentBackStackEntry?.savedStateHandle?.getLiveData<Bundle>("backstackbundle")
                        ?.observe(this.viewLifecycleOwner) { bundle ->
                            this.planSection = bundle?.getSerializable("plansSection") as? Section
                            bundle?.getString("planuuid")?.let {
                                planuuid = it
                            }
                            this@ViewWorkoutPlanFragment.currentUser =
                                bundle?.getString("user")
                        }
                }
            }
        } catch (e: Exception) {
            // If the lookup throws, the error is printed and setup goes on using only the fragment
            // arguments.
            e.printStackTrace()
        }

        // Values from the back stack bundle take precedence over the fragment arguments. Nothing
        // is set up for a view that is gone by then.
        Handler(Looper.myLooper()!!).postDelayed({
            // This compares identity, so the block returns if the view it was posted for has been
            // destroyed or replaced.
            if (this.view !== view) return@postDelayed
            if (planuuid != null) {
                viewModel?.currentPlanUUID = planuuid
            } else {
                this.arguments?.getString("planuuid")?.let {
                    viewModel?.currentPlanUUID = it
                }
            }
            if (this@ViewWorkoutPlanFragment.currentUser != null) {
                // The stored string is JSON, and Gson maps it onto a KIOUser.
                val user = Gson().fromJson(
                    this@ViewWorkoutPlanFragment.currentUser,
                    KIOUser::class.java
                )
                viewModel?.currentUser = user
            } else {
                this.arguments?.getString("user")?.let {
                    val user = Gson().fromJson(it, KIOUser::class.java)
                    viewModel?.currentUser = user
                }
            }
            // The provider is created last so it receives a ViewModel that already holds the uuid
            // and user.
            provider = ViewWorkoutPlanProvider(this, viewModel)
        }, 500)
    }
}
