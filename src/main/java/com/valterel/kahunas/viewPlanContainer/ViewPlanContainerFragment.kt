/*
 * Hosts a plan view whose view model is filled from a bundle in the saved state of the top
 * navigation back stack entry, falling back to the fragment arguments. onViewCreated subscribes to
 * that bundle. After a delay, it copies the section, the plan JSON and the user JSON into the view
 * model, calls fetchData when there is no current plan and saveData otherwise, and only then
 * builds the ViewPlanContainerProvider. An other-plans button is shown to a client viewing the
 * workout plans of a user who has more than one, and it is hidden again on stop.
 */
package com.valterel.kahunas.viewPlanContainer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

class ViewPlanContainerFragment : Fragment() {

    /**
     * Assigned in onViewCreated before the delayed block runs; onStart reads it.
     */
    lateinit var viewModel: ViewPlanContainerViewModel

    /**
     * These three fields cache values from the back stack bundle, and when set they take priority
     * over the fragment arguments.
     */
    private var planSection: Section? = null
    private var plan: String? = null
    private var currentUser: String? = null

    private var provider: ViewPlanContainerProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_view_plans_container,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this)[ViewPlanContainerViewModel::class.java]

        try {
            // Each delivery overwrites the section and the user, but the plan only changes when
            // the bundle contains one. An exception while reaching the nav controller is printed,
            // and setup continues from the arguments.
            context?.getActivity()?.topNavController()?.currentBackStackEntry?.savedStateHandle?.getLiveData<Bundle>("backstackbundle")
                ?.observe(viewLifecycleOwner) { bundle ->

                    planSection = bundle?.getSerializable("plansSection") as? Section

                    bundle?.getString("plan")?.let {
                        plan = it
                    }
                    currentUser = bundle?.getString("user")
                }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


        // Posts to the current thread's looper; the !! throws if that thread has none.
        val handler = Handler(Looper.myLooper()!!)

        // LiveData delivers only after the view lifecycle starts, after onViewCreated returns; the
        // 500 ms delay lets those values arrive before they are read. Nothing is set up for a view
        // that is gone by then.
        handler.postDelayed({
            if (this.view !== view) return@postDelayed

            planSection?.let {
                viewModel.type = it
            } ?: run {
                viewModel.type = arguments?.getSerializable("plansSection") as? Section
            }

            plan?.let { it ->
                viewModel.setCurrentPlanFromJson(it)
            }
                ?: run { arguments?.getString("plan")?.let { viewModel.setCurrentPlanFromJson(it) } }

            currentUser?.let {
                viewModel.currentUser = Gson().fromJson(it, KIOUser::class.java)
            }
                ?: run {
                    viewModel.currentUser = Gson().fromJson(arguments?.getString("user"),
                        KIOUser::class.java)
                }

            if(viewModel.currentPlan.value == null) {
                viewModel.fetchData()
            } else {
                viewModel.saveData()
            }

            // For example, a client viewing WorkoutPlans for a user with 2 workout plans sees the
            // button. With 1 plan, or no list, the count becomes 1 or 0 and the visibility is left
            // unchanged.
            if(DataManager.shared.getCurrentUser()?.isClient == true && viewModel.type == Section.WorkoutPlans && (viewModel.currentUser?.workout_plans?.count() ?: 0 > 1)) {
                this.view?.findViewById<ImageView>(R.id.other_plans_button)?.visibility = View.VISIBLE
            }

            // Built last, once the type, plan and user are in the view model.
            provider = ViewPlanContainerProvider(this, viewModel)

        },500)

    }

    override fun onStart() {
        super.onStart()
        // What onStop hid shows again, on the same terms as in the delayed setup of onViewCreated.
        if (DataManager.shared.getCurrentUser()?.isClient == true && viewModel.type == Section.WorkoutPlans && (viewModel.currentUser?.workout_plans?.count() ?: 0 > 1)) {
            view?.findViewById<ImageView>(R.id.other_plans_button)?.visibility = View.VISIBLE
        }
    }

    override fun onStop() {
        // Hidden on stop; onStart shows it again.
        view?.findViewById<ImageView>(R.id.other_plans_button)?.visibility = View.GONE
        super.onStop()
    }

}
