/*
 * Applies the theme, starts Gleap and may show the post-upgrade dialog when the activity is
 * created, then watches every touch for a triple tap that opens Gleap. All back presses, from the
 * system or from in-app buttons through the dispatcher callback, go to backAction. backAction
 * picks its behaviour from the top nav controller's current destination. On workout-log and
 * check-in screens it asks Save, Delete or Cancel before leaving; elsewhere it navigates up, or
 * finishes at the start destination. New intents go to handlePushNotification, which turns
 * notification extras into KIONotification actions run a second later.
 */
package com.valterel.kahunas

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import cn.jzvd.JZVideoPlayer
import com.valterel.kahunas.chat.chat.holders.VoiceMessageHelper
import com.valterel.kahunas.checkIn.dailyCheckIn.FillDailyCheckInViewModel
import com.valterel.kahunas.checkIn.fillCheckIn.FillCheckInViewModel
import com.valterel.kahunas.logWorkout.LogWorkoutFragment
import com.valterel.kahunas.logWorkout.LogWorkoutViewModel
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchServiceUtils
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.GleapActivationMethod
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.localNotificaitons.LocalNotificationsHelper
import com.valterel.kahunas.supportingFiles.model.KIONotification
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.upgradeComplete.UpgradeCompleteDialogFragment
import com.valterel.kahunas.viewPlanContainer.ViewPlanContainerViewModel
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutFragmentNew
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutViewModelNew
import com.google.gson.Gson
import com.google.gson.JsonElement
import io.gleap.Gleap

open class BaseActivity: AppCompatActivity() {
    /**
     * Time of the last counted tap's ACTION_UP; a new tap extends the sequence only if it comes
     * within the double-tap timeout of this.
     */
    var lastTapTimeMs: Long = 0
    /**
     * Time of the latest ACTION_DOWN, used on ACTION_UP to tell a quick tap from a long press.
     */
    var touchDownMs: Long = 0
    /**
     * Length of the current run of quick taps; only the value 3 triggers anything.
     */
    var numberOfTaps = 0
    var handler: Handler = Handler()

    /**
     * Set false while the new log-workout dialog is showing, so repeated back presses don't stack
     * dialogs; every button of that dialog sets it back to true.
     */
    private var canShowLogWorkoutDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KIOThemeManager.shared.setAppTheme()

        Gleap.initialize("YOUR_GLEAP_API_KEY", application)
        GleapActivationMethod.updateGleapActivationMethod()
        // savedInstanceState is null only on a fresh start, so recreating the activity, for
        // example after rotation, does not show the upgrade dialog again.
        if (savedInstanceState == null) UpgradeCompleteDialogFragment.showAfterUpgrade(this)

        // The AndroidX dispatcher serves every Android version: it also takes the in-app back
        // buttons' onBackPressed(), which the platform dispatcher of Android 13+ never sees.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backAction()
            }
        })
    }

    private fun callApiVersion() {
        ApiClient.appModules(object : ApiHelper.ApiRequestCallback {
            override fun onSuccess(response: JsonElement?) {
            }

            override fun onFailure(error: String?) {
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Touches are only observed here and always passed on to super, so views still receive
        // every event; a null event skips counting.
        ev?.let { handleTouch(it) }
        return super.dispatchTouchEvent(ev)
    }

    // Counts quick successive taps; three of them open Gleap when "Triple Tap" is the chosen activation method
    private fun handleTouch(ev: MotionEvent) {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> touchDownMs = System.currentTimeMillis()
            MotionEvent.ACTION_UP -> {
                // Drops anything still pending on this activity's handler before the tap is
                // counted.
                handler.removeCallbacksAndMessages(null)

                // A press held longer than the tap timeout resets the sequence, so a long press
                // never counts toward a triple tap.
                if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
                    numberOfTaps = 0
                    lastTapTimeMs = 0
                }

                // With a double-tap timeout of 300 ms, quick taps whose ups come at 0, 200 and 450
                // ms give counts 1, 2 and 3. A fourth up at 900 ms is 450 ms after the last, so
                // the count restarts at 1.
                numberOfTaps = if (numberOfTaps > 0 && System.currentTimeMillis() - lastTapTimeMs < ViewConfiguration.getDoubleTapTimeout())
                    ++numberOfTaps
                else
                    1;
                
                lastTapTimeMs = System.currentTimeMillis()

                // Only exactly three opens Gleap; a fourth quick tap makes the count 4, so Gleap
                // does not open again until a new sequence starts.
                if (numberOfTaps == 3) {
                    // With nothing saved, the method counts as "Shake", so triple taps do nothing
                    // until "Triple Tap" has been stored.
                    val method = DataManager.shared.getSavedString("kGleapMethod") ?: "Shake"
                    if ("Triple Tap" == method) {
                        Gleap.getInstance().open()
                    }
                }

            }
        }
    }

    /**
     * Sends the user to the older log-workout screen when a cached workout string exists and is
     * non-empty; any exception is printed and the current screen stays.
     */
    fun checkScreenCache() {
        try {
            val cache = DataManager.shared.getSavedString("LogWorkout.currentWorkout")

            if (!cache.isNullOrEmpty()) {
                val navController = this.topNavController()

                navController.navigateTo(R.id.logWorkoutFragment)
            }
        }
        catch (ex: Exception) { ex.printStackTrace() }
    }

    fun backAction() {
        // Voice playback is released on every back press, even when the video player then takes
        // the press.
        VoiceMessageHelper.releasePlayer()

        // When the video player reports it handled the press, no dialog or navigation follows.
        if (JZVideoPlayer.backPress()) return

        when (topNavController().currentDestination?.id) {
            R.id.logWorkoutFragmentNew -> {
                if (canShowLogWorkoutDialog) {
                    canShowLogWorkoutDialog = false

                    // Save stops only the timer and cancels the scheduled local notification but
                    // keeps the saved workout keys, so the log can be resumed. Delete removes the
                    // active plan keys, timer value, screen cache and achievement list.
                    this.showAlert(alert = "Close workout",
                        description = "Save this workout log for later?",
                        action1Title = "Save", action1OnClick = { di, _ ->
                            canShowLogWorkoutDialog = true
                            StopwatchServiceUtils(this).stopTimerOnlyService()
                            LogWorkoutFragmentNew.isLoggedWorkout = false
                            LocalNotificationsHelper().removeScheduledNotification(
                                this, 7879
                            )
                            topNavController().navigateUp()
                            di.dismiss()
                        },
                        cancelTitle = "Cancel", cancelOnClick = { di, _ ->
                            canShowLogWorkoutDialog = true
                            di.dismiss()
                        },
                        action2Title = "Delete", action2OnClick = { di, _ ->
                            canShowLogWorkoutDialog = true

                            DataManager.shared.deleteSavedString("active_is_simple_plan")
                            DataManager.shared.deleteSavedString("active_currentworkoutday")
                            DataManager.shared.deleteSavedString("active_currentworkoutplan")
                            DataManager.shared.deleteSavedString("active_totalDaysSize")
                            DataManager.shared.deleteSavedString("active_dayPosition")

                            DataManager.shared.clearLogWorkoutTimerValue()
                            LogWorkoutViewModelNew.clearScreenCache()
                            DataManager.shared.deleteSavedString("achievementlist")
                            if (!LogWorkoutFragmentNew.isLoggedWorkout) {
                                // The full stopwatch service and its notification are stopped only
                                // when the workout was not already logged.
                                StopwatchServiceUtils(this).stopTimerService()
                                LocalNotificationsHelper().removeScheduledNotification(
                                    this, 7879
                                )
                            }
                            topNavController().navigateUp()
                            di.dismiss()
                        })
                }
            }
            R.id.logWorkoutFragment -> {
                // Save and Delete here both stop the timer, clear editMode and cancel notification
                // 7879; only Delete clears the timer value and screen cache.
                this.showAlert(alert = "Close workout",
                    description = "Save this workout log for later?",
                    action1Title = "Save", action1OnClick = { di, _ ->
                        StopwatchServiceUtils(this).stopTimerOnlyService()
                        LogWorkoutFragment.editMode = false
                        LocalNotificationsHelper().removeScheduledNotification(
                            this, 7879
                        )
                        di.dismiss()
                        topNavController().navigateUp()
                    },
                    action2Title = "Delete", action2OnClick = { di, _ ->
                        StopwatchServiceUtils(this).stopTimerService()
                        LogWorkoutFragment.editMode = false
                        LocalNotificationsHelper().removeScheduledNotification(
                            this, 7879
                        )
                        di.dismiss()
                        topNavController().navigateUp()
                        Handler().postDelayed({
                            // Clearing is posted 500 ms after navigateUp, so it runs after the
                            // navigation call has returned, not while the log screen is still
                            // current.
                            DataManager.shared.clearLogWorkoutTimerValue()
                            LogWorkoutViewModel.clearScreenCache()
                        }, 500)
                    },
                    cancelTitle = "Cancel", cancelOnClick = { di, _ ->
                        di.dismiss()
                    })
            }
            R.id.fillCheckInFragment -> {
                // The check-in screens keep their cached data on Save; Delete clears it 500 ms
                // after navigating up, in the same way as the older log screen.
                this.showAlert(alert = "Save this check in for later?",
                    action1Title = "Save", action1OnClick = { di, _ ->
                        di.dismiss()
                        topNavController().navigateUp()
                    }, action2Title = "Delete", action2OnClick = { di, _ ->
                        di.dismiss()
                        topNavController().navigateUp()
                        Handler().postDelayed({
                            FillCheckInViewModel.clearScreenCache()
                        }, 500)
                    }, cancelTitle = "Cancel", cancelOnClick = { di, _ ->
                        di.dismiss()
                    })
            }
            R.id.fillDailyCheckInFragment -> {
                this.showAlert(alert = "Save this check in for later?",
                    action1Title = "Save", action1OnClick = { di, _ ->
                        di.dismiss()
                        topNavController().navigateUp()
                    }, action2Title = "Delete", action2OnClick = { di, _ ->
                        di.dismiss()
                        topNavController().navigateUp()
                        Handler().postDelayed({
                            FillDailyCheckInViewModel.clearScreenCache()
                        }, 500)
                    }, cancelTitle = "Cancel", cancelOnClick = { di, _ ->
                        di.dismiss()
                    })
            }
            else -> when (topNavController().currentDestination?.id) {
                // The destination is read again here; on the graph's start destination there is
                // nowhere to go up to, so the activity finishes instead.
                topNavController().graph.startDestinationId -> finish()
                else -> {
                    // The view-plan cache is cleared on every plain back navigation, whichever
                    // screen is being left.
                    clearScreenCache()
                    topNavController().navigateUp()
                }
            }
        }
    }

    fun clearScreenCache() {
        ViewPlanContainerViewModel.clearScreenCache()
    }

    /**
     * Intents delivered to a running instance are handled here, so a tapped notification works
     * without recreating the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePushNotification(intent)
    }

    fun handlePushNotification(intent: Intent?) {
        try {
            // The push payload is JSON parsed into KIONotification with Gson; a parse failure is
            // caught below and only printed.
            if (intent?.hasExtra("push_notification") == true) {
                val data = Gson().fromJson(
                    intent.getStringExtra("push_notification"),
                    KIONotification::class.java
                )
                // The action runs 1000 ms later on a Handler of the calling thread's looper,
                // outside the try block, so exceptions thrown by performAction are not caught
                // here.
                Handler().postDelayed({ data.performAction(this) }, 1000)
            }

            // This check is separate from the one above, so an intent carrying both extras
            // schedules both actions.
            if (intent?.hasExtra("workout_log_notification") == true) {
                val onClickActionData = intent.getStringExtra("workout_log_notification")
                // The workout-log extra is used as the click-action data directly, without JSON
                // parsing.
                val data = KIONotification(onClickActionData = onClickActionData)
                Handler().postDelayed({ data.performAction(this) }, 1000)
            }
        }
        catch (ex: Exception) { ex.printStackTrace() }
    }
}
