package com.valterel.kahunas.supportingFiles.network

import android.content.pm.ApplicationInfo
import com.google.gson.Gson
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.newModels.KIOAssignedProgram
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.RestServer

/** ApiHelperNew.parseResponse's branches, on answers of the running REST stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiHelperNewTest : RestTestSupport() {

    /**
     * Waits up to ten seconds for onResponse or onFailure and fails the test if neither comes.
     */
    private fun assigned() = newApi { ApiClient.getAssignedProgram("client-1", it) }

    @Test
    fun statusInRangeReachesOnResponse() {
        signIn("client@example.com", "client123")
        val outcome = assigned()
        val programs = Gson().fromJson(outcome.response?.data, KIOAssignedProgram::class.java)
        assertEquals(listOf("Strength Block", "Home Basics"), programs.assigned_program?.map { it.title })
        // Only onFailure sets code, so a null code shows the success path was taken.
        assertNull(outcome.code)
    }

    @Test
    fun updateAndMaintenanceStatusesFail() {
        signIn("client@example.com", "client123")
        // A required version one above this build's gives -4. The minimum is set back before
        // maintenance is switched on, so -2 comes from maintenance alone.
        RestServer.setMinAppVersion(ApiClient.APP_VERSION + 1)
        assertEquals(-4, assigned().code)
        RestServer.setMinAppVersion(ApiClient.APP_VERSION)
        RestServer.setMaintenance(true)
        val outcome = assigned()
        assertEquals(-2, outcome.code)
        assertEquals("We are upgrading our server and will be online shortly", outcome.message)
    }

    @Test
    fun otherStatusesAndTransportErrorsFail() {
        signIn("client@example.com", "client123")
        val missing = newApi { ApiClient.getWorkoutLog("client-1", "no-such-log", it) }
        assertEquals(404, missing.code)
        assertEquals("Workout log not found", missing.message)
        RestServer.stop()
        assertEquals(-6, assigned().code)
    }

    @Test
    fun rejectedTokenLogsOutExceptInDebugBuilds() {
        DataManager.shared.saveCurrentUser(KIOUser(uuid = "client-1", user_type = "client", user_token = "expired"))
        assertEquals(-1 to "Login again", assigned().let { it.code to it.message })
        RuntimeEnvironment.getApplication().applicationInfo.flags =
            RuntimeEnvironment.getApplication().applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals(401, assigned().code)
    }
}
