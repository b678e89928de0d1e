/*
 * Gson type token for reading a nullable list of nullable AchievementDialog.AchievementInfo
 * entries.
 */
package com.valterel.kahunas.workout.newFrags.logworkout

import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog
import com.google.gson.reflect.TypeToken

internal class AchievementsListTypeToken :
    TypeToken<ArrayList<AchievementDialog.AchievementInfo?>?>()
