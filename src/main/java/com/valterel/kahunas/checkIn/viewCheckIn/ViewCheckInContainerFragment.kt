/*
 * Hosts the check-in viewer screen. It inflates the container layout, fills a
 * ViewCheckInContainerViewModel from the fragment arguments, and then hands itself and that view
 * model to a new ViewCheckInContainerProvider.
 */
package com.valterel.kahunas.checkIn.viewCheckIn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.google.gson.Gson

class ViewCheckInContainerFragment : Fragment() {
    lateinit var viewModel: ViewCheckInContainerViewModel
    var provider: ViewCheckInContainerProvider? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_view_check_in_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(ViewCheckInContainerViewModel::class.java)
        // The check-in and user arrive as JSON strings; if an argument is missing, Gson gives null
        // and the LiveData holds null.
        viewModel.currentCheckIn.value =
            Gson().fromJson(arguments?.getString("checkIn"), KIOCheckIn::class.java)
        viewModel.currentUser.value =
            Gson().fromJson(arguments?.getString("user"), KIOUser::class.java)
        viewModel.setQnA(arguments?.getBoolean("isQnA") ?: false)
        // The provider is built last, once the view exists and the view model has its values.
        provider = ViewCheckInContainerProvider(controller = this, viewModel = viewModel)
    }
}
