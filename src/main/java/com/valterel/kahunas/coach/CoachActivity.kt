package com.valterel.kahunas.coach

import android.os.Bundle
import com.valterel.kahunas.BaseActivity
import com.valterel.kahunas.R

/**
 * A coach's activity: hosts the coach navigation graph, starting at the plans hub.
 */
class CoachActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach)
        if (savedInstanceState == null) checkScreenCache()
    }
}
