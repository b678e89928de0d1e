package com.valterel.kahunas

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test fun appName() {
        val c = RuntimeEnvironment.getApplication()
        assertEquals("Fitness Coach", c.getString(R.string.app_name))
    }
}
