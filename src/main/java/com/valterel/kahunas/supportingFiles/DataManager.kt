package com.valterel.kahunas.supportingFiles

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.uiUtils.Section

/**
 * The app's saved state: strings under keys, the signed-in user, the weight unit, the workout
 * timer values and the user's choices. Everything is kept in one SharedPreferences file of the
 * application, which is read on first use, so no set-up call is needed.
 */
class DataManager private constructor() {

    companion object {
        @get:JvmName("sharedInstance")
        val shared: DataManager by lazy { DataManager() }
        fun getShared(): DataManager = shared

        // Screens that still have an old-API flow take it only when this is on.
        var useOldApi = false

        fun isDebuggable(): Boolean =
            (application().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        // The running application, read from the process's main thread, so no set-up call is
        // needed before the first use.
        internal fun application(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

        private const val CURRENT_USER = "currentUser"
        private const val WEIGHT_UNIT = "weightUnit"
        private const val TIMER_VALUE = "logWorkoutTimerValue"
        private const val LAST_REST_TIMER_VALUE = "lastRestTimerValue"
        private const val IS_TIMER_ONLY = "isTimerOnly"
        private const val EXERCISE_TIMER = "exerciseTimer"
        private const val REST_TIMER_SWITCH = "restTimerSwitchStatus"
        private const val OVERRIDE_REST_TIMER_SWITCH = "overrideRestTimerSwitchStatus"
        private const val NOTIFICATION_REST_TIMER_SWITCH = "notificationRestTimerSwitchStatus"
        private const val CLIENT_GOAL_COUNTDOWN = "clientGoalCountdown"
        private const val SECTIONS_LIST = "sectionsList"
        private const val SELECTED_WORKOUT_PLAN = "selectedWorkoutPlan"
        private const val COMPRESSED_FILES = "compressedFilesData"
    }

    // Read from the running application each time (a new application starts with its own preferences).
    private val preferences: SharedPreferences
        get() = application().getSharedPreferences("DataManager", Context.MODE_PRIVATE)

    // Set while a coach looks at the app as one of their clients; null otherwise.
    var viewAsClientUUID: String? = null

    private var cachedUser: KIOUser? = null
    private var cachedFrom: SharedPreferences? = null

    @get:JvmName("currentUserProperty")
    val currentUser: KIOUser?
        get() {
            val prefs = preferences
            if (cachedUser == null || cachedFrom !== prefs) {
                cachedUser = getSavedString(CURRENT_USER)?.let { Gson().fromJson(it, KIOUser::class.java) }
                cachedFrom = prefs
            }
            return cachedUser
        }
    fun getCurrentUser(): KIOUser? = currentUser

    fun saveCurrentUser(user: KIOUser) {
        cachedUser = user
        cachedFrom = preferences
        saveString(Gson().toJson(user), CURRENT_USER)
    }

    // A refreshed API token replaces the one of the saved user.
    fun updateToken(token: String) {
        currentUser?.let { saveCurrentUser(it.copy(user_token = token)) }
    }

    fun getSavedString(key: String): String? = preferences.getString(key, null)

    fun saveString(value: String?, key: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun deleteSavedString(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun removeSavedString(key: String) = deleteSavedString(key)

    // "kg" or "lbs"; kg until the user picks another.
    @get:JvmName("weightUnitProperty")
    var weightUnit: String?
        get() = getSavedString(WEIGHT_UNIT) ?: "kg"
        set(value) = saveString(value, WEIGHT_UNIT)
    fun getWeightUnit(): String? = weightUnit

    // The workout stopwatch as last shown ("HH:MM:SS"), empty when none is kept.
    fun getSavedTimerValue(): String = getSavedString(TIMER_VALUE) ?: ""
    fun saveTimerValue(value: String) = saveString(value, TIMER_VALUE)

    // The rest countdown as last shown.
    fun getLastRestTimerValue(): String? = getSavedString(LAST_REST_TIMER_VALUE)
    fun saveLastRestTimerValue(value: String) = saveString(value, LAST_REST_TIMER_VALUE)

    // True while the stopwatch runs without the log workout screen.
    fun getIsTimerOnly(): Boolean = getSavedString(IS_TIMER_ONLY) == "true"
    fun setIsTimerOnly(value: Boolean) = saveString(value.toString(), IS_TIMER_ONLY)

    fun clearLogWorkoutTimerValue() {
        preferences.edit().remove(TIMER_VALUE).remove(LAST_REST_TIMER_VALUE).remove(IS_TIMER_ONLY).apply()
    }

    // Whether an exercise is timed, as saved for its uuid; null when nothing was saved.
    fun getExerciseTimerStatus(uuid: String?): Boolean? =
        getSavedString(EXERCISE_TIMER + uuid.orEmpty())?.toBoolean()

    // The rest timer starts after a logged set while this is on.
    var restTimerSwitchStatus: Boolean
        get() = getSavedString(REST_TIMER_SWITCH)?.toBoolean() ?: true
        set(value) = saveString(value.toString(), REST_TIMER_SWITCH)

    // With this on, the user's own rest period is used instead of the coach's.
    var overrideRestTimerSwitchStatus: Boolean
        get() = getSavedString(OVERRIDE_REST_TIMER_SWITCH)?.toBoolean() ?: false
        set(value) = saveString(value.toString(), OVERRIDE_REST_TIMER_SWITCH)

    // A reminder notification runs during a workout while this is on.
    var notificationRestTimerSwitchStatus: Boolean?
        get() = getSavedString(NOTIFICATION_REST_TIMER_SWITCH)?.toBoolean() ?: true
        set(value) = saveString(value?.toString(), NOTIFICATION_REST_TIMER_SWITCH)

    // The client's goal date (yyyy-MM-dd).
    val clientGoalCountdown: String?
        get() = getSavedString(CLIENT_GOAL_COUNTDOWN)

    fun saveClientGoalCountdown(date: String) = saveString(date, CLIENT_GOAL_COUNTDOWN)

    // The dashboard sections in the order the user arranged them.
    fun saveSectionsList(list: ArrayList<Section>) = saveString(Gson().toJson(list.map { it.name }), SECTIONS_LIST)

    // The saved order, or null when the user never saved one.
    fun getSectionsList(): ArrayList<Section>? =
        getSavedString(SECTIONS_LIST)?.let { Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
            ?.mapNotNullTo(ArrayList()) { name -> Section.entries.firstOrNull { it.name == name } }

    // The workout program chosen last, kept per user as its uuid.
    fun saveSelectedWorkoutPlan(title: String?, uuid: String?, userUuid: String?) =
        saveString(uuid, SELECTED_WORKOUT_PLAN + userUuid.orEmpty())

    // Paths of the media copies made for uploads, so they can be deleted later.
    fun getCompressedFilesData(): List<String>? =
        getSavedString(COMPRESSED_FILES)?.let { Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }

    fun addCompressedFile(path: String) =
        saveString(Gson().toJson(getCompressedFilesData().orEmpty() + path), COMPRESSED_FILES)

    // Replaces a link span with one that opens the address in the browser.
    fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan, context: Context?) {
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(span.url)))
            }
        }
        strBuilder.setSpan(clickable, strBuilder.getSpanStart(span), strBuilder.getSpanEnd(span), strBuilder.getSpanFlags(span))
        strBuilder.removeSpan(span)
    }
}
