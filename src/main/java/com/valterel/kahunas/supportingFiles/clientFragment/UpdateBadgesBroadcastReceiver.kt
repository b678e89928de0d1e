package com.valterel.kahunas.supportingFiles.clientFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valterel.kahunas.client.ClientMainFragment

/**
 * Receives the local "update_badges" broadcast and shows the badges on the client home shown.
 */
class UpdateBadgesBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        ClientMainFragment.instance?.provider?.updateBadgesFromBroadcast()
    }
}
