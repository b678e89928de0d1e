/*
 * Hosts the plans list screen. In onViewCreated it gets a fragment-scoped PlansViewModelNew and
 * copies the section, the JSON-encoded user to assign to and the calendar flag from its arguments
 * into that model. Only then does it create PlansListProviderNew with itself and the model, so
 * those fields are already set when the provider is built.
 */
package com.valterel.kahunas.coach.plans.newFrag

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

class PlansListFragmentNew : Fragment() {


    private var provider: PlansListProviderNew? = null
    lateinit var viewModel: PlansViewModelNew

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_plans_list_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel =
            ViewModelProvider(this).get(PlansViewModelNew::class.java)

        // A missing key, or a value of another type, leaves type null because of the safe cast.
        viewModel.type = arguments?.getSerializable("plansSection") as? Section

        if (arguments != null && arguments!!.containsKey("assignToUser")) {
            try {
                // If the JSON fails to parse, the exception is only printed and assignToUser keeps
                // whatever value the model already had.
                viewModel.assignToUser = Gson().fromJson(
                    arguments?.getString("assignToUser"),
                    KIOUser::class.java
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        if (arguments != null && arguments!!.containsKey("calendarEvent")) {
            viewModel.calendarEvent = arguments?.getBoolean("calendarEvent")
        }


        provider = PlansListProviderNew(this, viewModel)
    }
}
