/*
 * Sends the user to the coach, client or login screen based on the current user's role, through
 * one shared instance.
 */
package com.valterel.kahunas.supportingFiles

import androidx.appcompat.app.AppCompatActivity
import com.valterel.kahunas.client.ClientActivity
import com.valterel.kahunas.coach.CoachActivity
import com.valterel.kahunas.login.LoginActivity

class KIOSceneDelegate constructor() {

    //Shared Instance
    companion object {
        /**
         * Created on first access and reused afterwards.
         */
        val shared: KIOSceneDelegate by lazy { KIOSceneDelegate() }
    }

    //Set the current activity for user based on user type
    fun setCurrentActivityFrom(currentActivity: AppCompatActivity) {
        // Brings switchToActivity from Extensions into scope for the calls below.
        with(Extensions) {
            // Coach is checked before client; a null user, or one that is neither, falls through
            // to login.
            if (DataManager.shared.currentUser?.isCoach() == true) {
                currentActivity.switchToActivity(
                    CoachActivity::class.java
                )

            } else if (DataManager.shared.currentUser?.isClient() == true) {
                currentActivity.switchToActivity(
                    ClientActivity::class.java
                )

            } else {
                currentActivity.switchToActivity(
                    LoginActivity::class.java
                )

            }
        }

    }
}
