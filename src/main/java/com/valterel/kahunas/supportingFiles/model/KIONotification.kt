package com.valterel.kahunas.supportingFiles.model

import android.app.Activity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController

/**
 * A tapped notification. onClickActionData names the screen to open, as the id name of its
 * navigation destination (the workout reminder names "logWorkoutFragmentNew").
 */
data class KIONotification(
    val title: String? = null,
    val body: String? = null,
    val onClickActionData: String? = null
) {
    // Opens the named screen unless it is already shown; an unknown name opens nothing.
    fun performAction(activity: Activity) {
        val name = onClickActionData ?: return
        val destination = activity.resources.getIdentifier(name, "id", activity.packageName)
        if (destination == 0) return
        val navController = activity.topNavController()
        if (navController.currentDestination?.id != destination) {
            navController.navigateTo(destination)
        }
    }
}
