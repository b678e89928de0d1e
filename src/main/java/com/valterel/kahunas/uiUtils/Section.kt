/*
 * Defines the app's sections, each with a display title, a drawable icon and a visibility flag,
 * and all start visible. The properties are var on single enum instances, so any change is seen by
 * every reader.
 */
package com.valterel.kahunas.uiUtils

import com.valterel.kahunas.R

enum class Section (
    var title: String,
    var icon: Int,
    var isVisible: Boolean) {
    DietPlans("Nutrition Plans", R.drawable.ic_diet, true),
    WorkoutPlans("Workout Programs", R.drawable.ic_workout, true),
    SupplementPlans("Supplement Plans", R.drawable.ic_supplement, true),
    CheckIns("Check-in Log", R.drawable.ic_checkins, true),
    DailyCheckIns("Daily Progress", R.drawable.ic_daily_progress, true),
    /**
     * QnA reuses the CheckIns icon.
     */
    QnA("Q&A", R.drawable.ic_checkins, true),
    Notes("Notes", R.drawable.ic_notes, true),
    Cardio("Cardio & Steps", R.drawable.ic_cardio, true),
    /**
     * InitQnA shares its icon with WelcomePack.
     */
    InitQnA("Questionnaire Form Details", R.drawable.ic_welcome_pack, true),
    VideoLib("Exercise Library", R.drawable.ic_video_lib, true),
    Goal("Goals / competitions", R.drawable.ic_goal, true),
    WelcomePack("Welcome pack", R.drawable.ic_welcome_pack, true),
    Vault("The Vault", R.drawable.ic_vault, true),
    Calendar("Calendar", R.drawable.menu_calendar, true)
}
