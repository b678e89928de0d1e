/*
 * Hosts the progress photos screen. After the view exists, it gets the view model, gives it a
 * current user and builds the provider that sets up the list and loads data. The user can be
 * handed in before or after the view is created.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser

class ProgressPhotosFragment : Fragment() {

    private var provider: ProgressPhotosProvider? = null
    private var viewModel: ProgressPhotosViewModel? = null
    var currentUser: KIOUser? = null

    companion object {
        /**
         * Points at the latest fragment whose view was created; nothing here clears it.
         */
        var instance: ProgressPhotosFragment? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.progress_photos_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        instance = this

        // Init view-model
        viewModel = ViewModelProvider(this).get(ProgressPhotosViewModel::class.java)
        // A user the view model already holds wins, for example after a configuration change; the
        // field is used only when the view model holds none.
        viewModel?.currentUser?.value = viewModel?.currentUser?.value ?: currentUser

        // Init provider
        provider = ProgressPhotosProvider(this, viewModel!!)
    }

    fun setUser(user: KIOUser?) {
        currentUser = user
        // Before onViewCreated the view model is still null, so only the field is stored;
        // onViewCreated then copies it across.
        viewModel?.currentUser?.value = currentUser
    }
}
