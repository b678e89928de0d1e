/*
 * Hosts the check-in viewing screen: it inflates the layout, then in onViewCreated obtains the
 * view model, seeds it with checkIn and builds ViewCheckInProvider from this fragment and that
 * model.
 */
package com.valterel.kahunas.checkIn.viewCheckIn.viewCheckInPage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOCheckIn
import com.valterel.kahunas.supportingFiles.model.KIOUser

class ViewCheckInFragment : Fragment() {

    lateinit var viewModel: ViewCheckInViewModel

    var provider: ViewCheckInProvider? = null
    /**
     * Must be assigned before onViewCreated, since that is the only place it is copied into the
     * view model.
     */
    var checkIn: KIOCheckIn? = null
    var currentUser: KIOUser? = null
    var isQna: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_view_check_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(ViewCheckInViewModel::class.java)
        viewModel.currentCheckIn.value = checkIn
        // Created last, once the view exists and the view model holds the check-in.
        provider = ViewCheckInProvider(this, viewModel)
    }

}
