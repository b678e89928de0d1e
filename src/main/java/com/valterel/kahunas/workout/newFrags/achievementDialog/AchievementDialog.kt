/*
 * Shows one personal record in a dialog, with an OK button that dismisses it and takes the theme
 * accent colour when one is set. AchievementInfo carries the six strings the dialog reads and
 * implements Parcelable by hand, writing and reading them in the same fixed order.
 */
package com.valterel.kahunas.workout.newFrags.achievementDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.newModels.KIOAchievementTypes

/**
 * Personal-record popup shown while logging, when a set beats the previous log.
 */
class AchievementDialog(context: Context, private val achievementInfo: AchievementInfo?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the lookups below; otherwise they return null and the safe
        // calls skip every assignment.
        setContentView(R.layout.dialog_achievement)
        // Set-volume and max-weight records carry their unit in the values already.
        val unit = when (achievementInfo?.achievementType) {
            // These two types get " Reps" appended. Other types use weightUnit directly, with no
            // space, so newData "105" and weightUnit "kg" show "105kg"; a null info or unit adds
            // nothing.
            KIOAchievementTypes.MAX_SET_VOLUME.value, KIOAchievementTypes.MAX_WEIGHT.value -> " Reps"
            else -> achievementInfo?.weightUnit ?: ""
        }
        findViewById<TextView>(R.id.achievement_exercise_title)?.text = achievementInfo?.title
        findViewById<TextView>(R.id.achievement_old_record)?.text = "${achievementInfo?.oldData ?: ""}$unit"
        findViewById<TextView>(R.id.achievement_new_record)?.text = "${achievementInfo?.newData ?: ""}$unit"
        // The difference is shown as given, with no unit added.
        findViewById<TextView>(R.id.achievement_difference)?.text = achievementInfo?.difference
        findViewById<TextView>(R.id.achievement_ok_btn)?.apply {
            // A null accent colour leaves the layout's own text colour.
            KIOThemeManager.shared.accentColor()?.let { setTextColor(it) }
            setOnClickListener { dismiss() }
        }
    }

    /**
     * One record: the exercise, the old and the new value and by how much it was beaten. Handed
     * to the complete screen in a Bundle and kept as JSON while logging.
     */
    class AchievementInfo() : Parcelable {
        var title: String? = null
        var oldData: String? = null
        var newData: String? = null
        var weightUnit: String? = null
        var difference: String? = null
        var achievementType: String? = null

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other shifts every field into the wrong property.
         */
        constructor(parcel: Parcel) : this() {
            title = parcel.readString()
            oldData = parcel.readString()
            newData = parcel.readString()
            weightUnit = parcel.readString()
            difference = parcel.readString()
            achievementType = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(oldData)
            parcel.writeString(newData)
            parcel.writeString(weightUnit)
            parcel.writeString(difference)
            parcel.writeString(achievementType)
        }

        /**
         * No file descriptors are written, so the flags are 0.
         */
        override fun describeContents(): Int = 0

        /**
         * The companion is named CREATOR because that is the field the Parcelable framework looks
         * up to rebuild instances.
         */
        companion object CREATOR : Parcelable.Creator<AchievementInfo> {
            override fun createFromParcel(parcel: Parcel): AchievementInfo = AchievementInfo(parcel)
            override fun newArray(size: Int): Array<AchievementInfo?> = arrayOfNulls(size)
        }
    }
}
