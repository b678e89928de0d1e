/*
 * Each test starts the app through AppHost, signed in as the client or the coach test account, and
 * checks the current activity, the nav controller's destination or the texts on screen. settle and
 * waitFor let posted work and navigation run before the checks.
 */
package com.valterel.kahunas

import android.app.NotificationManager
import android.content.Intent
import android.view.ViewConfiguration
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.login.LoginActivity
import com.valterel.kahunas.start.AppHost
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.localNotificaitons.LocalNotificationReceiver
import com.valterel.kahunas.supportingFiles.network.RestTestSupport
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutViewModelNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Sign-in, back handling, notification intents and the feedback triple tap, from the launcher activity as the app is started. */
@RunWith(RobolectricTestRunner::class)
class StartTest : RestTestSupport() {

    /**
     * Signs in before launching, so the app opens straight into the client's screens.
     */
    private fun clientHost(): AppHost {
        signIn("client@example.com", "client123")
        return AppHost().launch()
    }

    /**
     * The empty-password launch stays on LoginActivity and shows the message. Typing the password
     * and tapping sign-in in the same host then reaches ClientActivity and stores the signed-in
     * user, whose uuid is "client-1".
     */
    @Test
    fun signInRefusesAnEmptyPasswordAndOpensTheClientActivity() {
        val host = launchAs("client@example.com", "")
        assertTrue(host.activity is LoginActivity)
        assertTrue(host.texts().contains("Please enter your password"))

        host.type("login_password", "client123")
        host.tap("login_button")
        assertTrue(host.activity is ClientActivity)
        assertEquals("client-1", DataManager.shared.currentUser?.uuid)
    }

    /**
     * A wrong password keeps LoginActivity with its error; the right one opens CoachActivity.
     */
    @Test
    fun signInOpensTheCoachActivityAndAWrongPasswordStays() {
        val host = launchAs("coach@example.com", "wrong")
        assertTrue(host.activity is LoginActivity)
        assertTrue(host.texts().contains("Invalid email or password"))

        host.type("login_password", "coach123")
        host.tap("login_button")
        assertTrue(host.activity is CoachActivity)
    }

    /**
     * startWorkout navigates to the log screen. Back there opens a save, delete or cancel dialog
     * instead of leaving, and Cancel keeps the destination.
     */
    @Test
    fun backOnTheLogScreenOffersSaveDeleteOrCancel() {
        val host = clientHost()
        LogWorkoutViewModelNew.startWorkout(WorkoutDay(title = "Day 1"), WorkoutPlan(title = "Plan"), host.activity as ClientActivity)
        host.settle()
        assertEquals(R.id.logWorkoutFragmentNew, host.navController()?.currentDestination?.id)

        host.back()
        assertTrue(host.texts().containsAll(listOf("Save this workout log for later?", "Save", "Delete", "Cancel")))
        host.tap("Cancel")
        assertEquals(R.id.logWorkoutFragmentNew, host.navController()?.currentDestination?.id)
    }

    /**
     * The first back from the profile returns to clientMainFragment; a second back finishes the
     * activity, so host.activity becomes null.
     */
    @Test
    fun backElsewhereGoesUpAndOnTheStartScreenCloses() {
        val host = clientHost()
        host.activity!!.topNavController().navigate(R.id.profileFragment)
        host.settle()
        host.back()
        assertEquals(R.id.clientMainFragment, host.navController()?.currentDestination?.id)
        host.back()
        assertNull(host.activity)
    }

    /**
     * One extra names the destination directly; push_notification carries JSON whose
     * onClickActionData names it. waitFor gives each navigation a second to run.
     */
    @Test
    fun notificationIntentsOpenTheScreenTheyName() {
        val host = clientHost()
        val app = RuntimeEnvironment.getApplication()
        host.open(Intent(app, ClientActivity::class.java).putExtra("workout_log_notification", "notificationsFragment"))
        host.waitFor(1000)
        assertEquals(R.id.notificationsFragment, host.navController()?.currentDestination?.id)

        host.open(Intent(app, ClientActivity::class.java).putExtra("push_notification", """{"onClickActionData":"profileFragment"}"""))
        host.waitFor(1000)
        assertEquals(R.id.profileFragment, host.navController()?.currentDestination?.id)
    }

    @Test
    fun workoutReminderTapReturnsToTheWorkoutBeingLogged() {
        val host = clientHost()
        val activity = host.activity as ClientActivity
        LogWorkoutViewModelNew.startWorkout(WorkoutDay(title = "Day 1"), WorkoutPlan(title = "Plan"), activity)
        host.waitFor(1000)
        activity.topNavController().navigate(R.id.profileFragment)
        host.settle()
        val app = RuntimeEnvironment.getApplication()
        // The receiver is called directly with id 7879. The notification it posts is read from the
        // shadow NotificationManager under the same id, and its content intent is reopened.
        LocalNotificationReceiver().onReceive(app, Intent().putExtra(LocalNotificationReceiver.EXTRA_ID, 7879))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7879)
        host.open(shadowOf(notification.contentIntent).savedIntent)
        host.waitFor(1000)
        // assertSame checks that the running activity is reused rather than a new one being
        // created.
        assertSame(activity, host.activity)
        assertEquals(R.id.logWorkoutFragmentNew, host.navController()?.currentDestination?.id)
    }

    @Test
    fun tripleTapOpensFeedbackOnlyWhenThatIsTheChosenMethod() {
        val host = clientHost()
        val title = host.activity!!.getString(R.string.app_name)
        repeat(3) { host.tap(title) }
        // Until a method is chosen, three taps write nothing under the "Gleap" tag.
        assertTrue(ShadowLog.getLogsForTag("Gleap").isEmpty())

        // The value comes first and the key second, as in the other saveString calls.
        DataManager.shared.saveString("Triple Tap", "kGleapMethod")
        // Waits past the double-tap timeout, so the earlier taps do not count with the new ones.
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 100L)
        repeat(3) { host.tap(title) }
        // Three taps give exactly one log entry.
        assertEquals(1, ShadowLog.getLogsForTag("Gleap").size)
    }
}
