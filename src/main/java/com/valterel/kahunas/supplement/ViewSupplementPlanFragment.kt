/*
 * Shows a supplement plan: the layout is inflated, then once the view exists a view model scoped
 * to this fragment is fetched, seeded with the plan passed to the constructor, and handed with the
 * fragment to a new ViewSupplementPlanProvider.
 */
package com.valterel.kahunas.supplement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOSupplementPlan

class ViewSupplementPlanFragment(
    private var plan: KIOSupplementPlan? = null
) : Fragment(){

    var provider: ViewSupplementPlanProvider? = null
    lateinit var viewModel: ViewSupplementPlanViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fagment_view_supplement_plan, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(ViewSupplementPlanViewModel::class.java)
        plan?.let {
            // The plan is written only when one was supplied, so a fragment built without a plan
            // leaves whatever value the view model already holds.
            viewModel.currentPlan.value = it
        }
        // The provider is built here rather than in the constructor because the fragment's view
        // and view model exist only from this point on.
        provider = ViewSupplementPlanProvider(this, viewModel)

    }
}
