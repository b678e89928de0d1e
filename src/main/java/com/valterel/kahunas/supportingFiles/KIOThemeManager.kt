package com.valterel.kahunas.supportingFiles

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.valterel.kahunas.R

/**
 * The look of the app: its accent colour, its logo and the coach whose app it is.
 */
class KIOThemeManager private constructor() {

    companion object {
        @get:JvmName("sharedInstance")
        val shared: KIOThemeManager by lazy { KIOThemeManager() }
        fun getShared(): KIOThemeManager = shared
    }

    // The coach the signed-in user belongs to; a coach is their own.
    @get:JvmName("coachIdProperty")
    val coachId: String?
        get() = DataManager.shared.currentUser?.let { if (it.isCoach()) it.uuid else it.coach_uuid }
    fun getCoachId(): String? = coachId

    fun accentColor(): Int? = ContextCompat.getColor(DataManager.application(), R.color.colorAccent)

    fun logoImage(): Bitmap? = ContextCompat.getDrawable(DataManager.application(), R.drawable.app_logo)?.toBitmap(256, 256)

    // The app has one light theme, whatever the system's dark mode.
    fun setAppTheme() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }
}
