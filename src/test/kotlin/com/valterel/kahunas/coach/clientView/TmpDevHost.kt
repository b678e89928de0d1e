package com.valterel.kahunas.coach.clientView

import android.os.Bundle
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import com.valterel.kahunas.BaseActivity
import com.valterel.kahunas.R

// TEMPORARY (until the start activities are in the build): hosts a navigation graph.
class TmpDevHost : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        val container = FragmentContainerView(this).apply { id = R.id.nav_host_fragment }
        setContentView(container)
        if (savedInstanceState != null) return
        val host = NavHostFragment.create(if (intent.getBooleanExtra("coach", true)) R.xml.coach_nav_graph else R.xml.client_nav_graph)
        supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, host).setPrimaryNavigationFragment(host).commitNow()
    }
}
