/*
 * Writes the client's name and plan names into the dashboard each time user is set, and holds the
 * goal countdown view and its flag.
 */
package com.valterel.kahunas.coach.clientView.dashboard

import android.view.View
import android.widget.TextView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOUser

/**
 * The client dashboard's views: the client's name, the names of their plans, the goal countdown.
 */
class ViewClientPresenter(var controller: ViewClientFragment) {

    var isClientHasGoalCountDown: Boolean = false
    /**
     * Looked up once at construction, so it is null if the presenter is built before the fragment
     * has a view.
     */
    val goalCountDownView: View? = controller.view?.findViewById(R.id.goal_count_down_view)

    var user: KIOUser? = null
        set(value) {
            field = value
            // The value is stored even without a view, and in that case the texts keep what they
            // showed.
            val view = controller.view ?: return
            view.findViewById<TextView>(R.id.title_text_view).text = value?.fullName ?: ""
            view.findViewById<TextView>(R.id.diet_plan_name_text_view).text = value?.dietplanName ?: ""
            // Prefers the current new-API workout plan's title, then workoutplanName, then an
            // empty string.
            view.findViewById<TextView>(R.id.workout_plan_name_text_view).text =
                value?.currentWorkoutPlanNew?.title ?: value?.workoutplanName ?: ""
            view.findViewById<TextView>(R.id.supplement_plan_name_text_view).text = value?.supplementplanName ?: ""
        }
}
