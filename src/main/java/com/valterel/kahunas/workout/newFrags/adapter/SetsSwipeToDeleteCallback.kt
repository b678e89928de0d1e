/*
 * Handles swipe-to-delete for one exercise's logged sets. It removes the swiped set from
 * workoutLoggedSets and then tells the nested sets list's LogSetAdapterNew to update.
 */
package com.valterel.kahunas.workout.newFrags.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.SwipeToDeleteCallback
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise

class SetsSwipeToDeleteCallback(
    private val item: WorkoutExercise?,
    private val holder: ExerciseDataAdapterNew.ExerciseDataViewHolder,
    context: Context,
    drawable: Drawable?,
    backgroundColor: Int
) : SwipeToDeleteCallback(context, drawable, backgroundColor) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        val position = viewHolder.position
        // The model list is trimmed first so the adapter update uses the same index, which assumes
        // row positions match list indices.
        item?.workoutLoggedSets?.removeAt(position)
        val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.sets_reps_recyclerview)
        (recyclerView?.adapter as? LogSetAdapterNew)?.updateListOnItemRemoved(position)
    }

}
