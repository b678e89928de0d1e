package com.valterel.kahunas.client

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager

/**
 * The client home: header, section tiles, check-in buttons and the goal countdown.
 */
class ClientMainFragment : Fragment() {

    var provider: ClientMainProvider? = null

    companion object {
        // The home whose view is shown, for the badges broadcast.
        var instance: ClientMainFragment? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_client_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        instance = this
        // The provider builds the presenter (and its tiles adapter) before it binds the buttons.
        provider = ClientMainProvider(this)
        provider?.clearVideoCompressorCache()
        // The new API keeps the assigned programs apart from the user.
        if (!DataManager.useOldApi) provider?.loadDataTempCall()
    }

    override fun onResume() {
        super.onResume()
        provider?.registerBadgesBroadcastReceiver()
        provider?.updateHeader()
        provider?.checkClientGoalStatus()
    }

    override fun onPause() {
        super.onPause()
        provider?.unRegisterBadgesBroadcastReceiver()
        provider?.stopClientGoalStatus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (instance === this) instance = null
        provider = null
    }
}
