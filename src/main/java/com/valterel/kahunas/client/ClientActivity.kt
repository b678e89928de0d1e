package com.valterel.kahunas.client

import android.os.Bundle
import com.valterel.kahunas.BaseActivity
import com.valterel.kahunas.R

/**
 * A client's activity: hosts the client navigation graph, starting at the client home.
 */
class ClientActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client)
        if (savedInstanceState == null) checkScreenCache()
    }
}
