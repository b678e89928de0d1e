package com.valterel.kahunas.supportingFiles.localNotificaitons

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.NotificationManagerCompat

/**
 * Schedules a reminder notification that repeats until it is removed, through AlarmManager and
 * LocalNotificationReceiver. The id names both the alarm and the notification.
 */
class LocalNotificationsHelper {

    fun scheduleRepeatingNotification(context: Context?, title: String, body: String, id: Int) {
        val alarmManager = context?.getSystemService(AlarmManager::class.java) ?: return
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + REPEAT_INTERVAL,
            REPEAT_INTERVAL,
            pendingIntent(context, id, title, body)
        )
    }

    /** Cancels the alarm and takes down a notification already shown under the id. */
    fun removeScheduledNotification(context: Context?, id: Int) {
        val alarmManager = context?.getSystemService(AlarmManager::class.java) ?: return
        alarmManager.cancel(pendingIntent(context, id, null, null))
        NotificationManagerCompat.from(context).cancel(id)
    }

    // Extras are not part of PendingIntent identity, so the cancel above finds the scheduled one.
    private fun pendingIntent(context: Context, id: Int, title: String?, body: String?): PendingIntent {
        val intent = Intent(context, LocalNotificationReceiver::class.java)
            .putExtra(LocalNotificationReceiver.EXTRA_ID, id)
            .putExtra(LocalNotificationReceiver.EXTRA_TITLE, title)
            .putExtra(LocalNotificationReceiver.EXTRA_BODY, body)
        return PendingIntent.getBroadcast(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        val shared = LocalNotificationsHelper()
        const val REPEAT_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR
    }
}
