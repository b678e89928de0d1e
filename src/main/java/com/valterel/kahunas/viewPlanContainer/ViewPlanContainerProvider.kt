/*
 * Drives the plan container screen from a ViewPlanContainerViewModel. init wires the header
 * buttons and the document list, then observes currentPlan so that each new plan redraws the
 * screen through setPlan. setPlan chooses the body by the plan's class (a one-page pager for a
 * supplement plan, HTML text otherwise) and sets the header buttons from viewModel.type and
 * whether the signed-in user is a coach. Navigation goes through the top navigation controller,
 * passing the viewed user as JSON and falling back to the signed-in user.
 */
package com.valterel.kahunas.viewPlanContainer

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.FragmentViewPlansContainerBinding
import com.valterel.kahunas.supplement.ViewSupplementPlanFragment
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIODietPlan
import com.valterel.kahunas.supportingFiles.model.KIODietPlanType
import com.valterel.kahunas.supportingFiles.model.KIOPlan
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan
import com.valterel.kahunas.supportingFiles.model.KIOWorkoutPlan
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

/**
 * Shows the container's plan: a supplement plan on its page, a workout plan's text, and the plan's
 * documents; the header has back, the logbook (workout plans), other plans and the coach's Edit.
 */
class ViewPlanContainerProvider(
    var controller: ViewPlanContainerFragment,
    var viewModel: ViewPlanContainerViewModel
) {
    /**
     * Binds to the fragment's existing view; requireView throws if the provider is built before
     * the view exists.
     */
    private val binding = FragmentViewPlansContainerBinding.bind(controller.requireView())
    /**
     * The adapter's section is fixed at construction; a null type counts as workout plans.
     */
    private val documentsAdapter = DocumentAttachmentsAdapter(viewModel.type ?: Section.WorkoutPlans)

    init {
        initTargets()
        binding.docsRecyclerView.layoutManager = LinearLayoutManager(controller.context)
        binding.docsRecyclerView.adapter = documentsAdapter
        // Tied to the view lifecycle, so a plan already held is drawn at once and updates stop
        // with the view.
        viewModel.currentPlan.observe(controller.viewLifecycleOwner) { setPlan(it) }
    }

    private fun initTargets() {
        // Looked up on the fragment view rather than the binding; a missing view simply gets no
        // listener.
        controller.view?.findViewById<View>(R.id.back_button)?.setOnClickListener {
            controller.activity?.onBackPressed()
        }
        binding.workoutLogbookBtn.setOnClickListener {
            // Both of these targets receive the user as JSON under "user".
            navigate(R.id.workoutLogbookFragment, Bundle().apply { putString("user", userJson()) })
        }
        controller.view?.findViewById<ImageView>(R.id.other_plans_button)?.setOnClickListener {
            navigate(R.id.alternateWorkoutPlansFragmentNew, Bundle().apply { putString("user", userJson()) })
        }
        binding.menuButton.setOnClickListener {
            val popup = PopupMenu(controller.context, it)
            // The menu has one item, Edit, so any item click edits the plan.
            popup.menu.add(0, 1, 1, "Edit")
            popup.setOnMenuItemClickListener {
                editPlan()
                true
            }
            popup.show()
        }
    }

    /**
     * The viewed user wins; otherwise the signed-in user is sent, and Gson writes null if both are
     * missing.
     */
    private fun userJson(): String = Gson().toJson(viewModel.currentUser ?: DataManager.shared.currentUser)

    private fun navigate(id: Int, bundle: Bundle) {
        // If any link in the chain returns null, the navigation is skipped silently.
        controller.context?.getActivity()?.topNavController()?.navigateTo(id, bundle)
    }

    private fun editPlan() {
        // Nothing happens until a plan has loaded.
        val plan = viewModel.currentPlan.value ?: return
        val destination = when (viewModel.type) {
            // A diet plan whose type equals the Documents value opens the document editor; any
            // other diet plan, or a plan that is not a KIODietPlan, opens the diet editor.
            // Sections without an editor return here.
            Section.DietPlans -> if ((plan as? KIODietPlan)?.type == KIODietPlanType.Documents.value)
                R.id.editDocumentPlanFragment else R.id.editDietPlanFragment
            Section.SupplementPlans -> R.id.editSupplementPlanFragment
            else -> return
        }
        navigate(destination, Bundle().apply {
            // forClient is true whenever the view model holds a user.
            putSerializable("type", viewModel.type)
            putString("plan", Gson().toJson(plan))
            putBoolean("forClient", viewModel.currentUser != null)
        })
    }

    private fun setPlan(plan: KIOPlan?) {
        // Falls back to the section title, then to an empty title, while no plan is loaded.
        controller.view?.findViewById<TextView>(R.id.title_text_view)?.text = plan?.title ?: viewModel.type?.title ?: ""
        val isCoach = DataManager.shared.currentUser?.isCoach == true
        // Only coaches see Edit, and only for diet and supplement plans, the two sections editPlan
        // can open.
        binding.menuButton.visibility =
            if (isCoach && (viewModel.type == Section.DietPlans || viewModel.type == Section.SupplementPlans)) View.VISIBLE else View.GONE
        binding.workoutLogbookBtn.visibility = if (viewModel.type == Section.WorkoutPlans) View.VISIBLE else View.GONE
        // The tabs are hidden for every plan.
        binding.tabLayout.visibility = View.GONE

        // A supplement plan gets a single-page pager; every other plan, or null, shows text.
        if (plan is KIOSupplementPlan) {
            binding.viewPager.visibility = View.VISIBLE
            binding.contentTextViewContainer.visibility = View.GONE
            binding.viewPager.adapter = object : FragmentStateAdapter(controller.childFragmentManager, controller.viewLifecycleOwner.lifecycle) {
                override fun getItemCount(): Int = 1
                override fun createFragment(position: Int): Fragment = ViewSupplementPlanFragment(plan)
            }
        } else {
            binding.viewPager.visibility = View.GONE
            binding.contentTextViewContainer.visibility = View.VISIBLE
            // A workout plan shows its simple text, else its introduction; any other plan shows
            // nothing.
            val text = (plan as? KIOWorkoutPlan)?.let { it.workout_plans_simple ?: it.introduction_text }.orEmpty()
            // Newlines become <br> first, because HTML parsing would otherwise fold them into
            // spaces.
            binding.contentTextView.text = Html.fromHtml(text.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY)
            // Makes links in the parsed HTML tappable.
            binding.contentTextView.movementMethod = LinkMovementMethod.getInstance()
            // Only the text view hides when empty; its container stays visible.
            binding.contentTextView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        }

        // Copied into an ArrayList<Any> for the adapter; a null plan or null attachments gives an
        // empty list, which hides the document list.
        val documents = ArrayList<Any>(plan?.attachments.orEmpty())
        documentsAdapter.updateArrayItems(documents)
        binding.docsRecyclerView.visibility = if (documents.isEmpty()) View.GONE else View.VISIBLE
    }
}
