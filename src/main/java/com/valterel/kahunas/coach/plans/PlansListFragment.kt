/*
 * Reads the arguments that choose what the plans list shows and how it behaves. It stores them on
 * a view model scoped to this fragment, then hands control to a PlansListProvider built from the
 * fragment and that view model.
 */
package com.valterel.kahunas.coach.plans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section
import com.google.gson.Gson

class PlansListFragment : Fragment() {
    private lateinit var provider: PlansListProvider
    lateinit var viewModel: PlansListViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plans_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this).get(PlansListViewModel::class.java)
        // This is the key PlansFragment writes. A missing value, or one that isn't a Section,
        // leaves type null.
        viewModel.type = arguments?.getSerializable("plansSection") as? Section

        // Only the key's presence counts; its value is never read.
        if (arguments?.containsKey("addtolist") == true) {
            viewModel.addToList = true
        }
        if (arguments?.containsKey("assignToUser") == true) {
            // A malformed JSON string is logged and skipped, so assignToUser keeps whatever the
            // view model already held.
            try {
                val gson = Gson()
                val assignTo = gson.fromJson(arguments?.getString("assignToUser") , KIOUser::class.java)
                viewModel.assignToUser = assignTo
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }

        // The provider is built last, so the view model already carries type and the flags above
        // when the provider receives it.
        provider = PlansListProvider(controller = this, viewModel = viewModel)
    }

}
