package com.valterel.kahunas.workout.logbook.workouts.viewWorkout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIOLoggedExercise

/**
 * The exercises of an old-model logged workout: title, one "weight x reps" entry per logged set
 * (bodyweight sets as "BW x reps") and the user's notes.
 */
class LoggedExercisesAdapter : RecyclerView.Adapter<LoggedExercisesAdapter.ViewHolder>() {

    private val items = ArrayList<KIOLoggedExercise>()

    fun updateItems(list: List<KIOLoggedExercise>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_logged_exercise, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: KIOLoggedExercise) {
            itemView.findViewById<TextView>(R.id.logged_exercise_title).text = item.exercise.title
            itemView.findViewById<TextView>(R.id.logged_exercise_sets).text = item.workout_data.orEmpty().joinToString(", ") { set ->
                // The unit comes as its code (0 kg, 1 lbs) or as its name.
                val unit = when (set.weight_unit) { "0" -> "kg"; "1" -> "lbs"; else -> set.weight_unit.orEmpty() }
                val weight = if (set.bodyweight?.toIntOrNull() ?: 0 != 0) "BW" else "${set.weight ?: 0}$unit"
                "$weight x ${set.reps ?: 0}"
            }
            itemView.findViewById<TextView>(R.id.logged_exercise_notes).apply {
                text = item.notes
                visibility = if (item.notes.isNullOrBlank()) View.GONE else View.VISIBLE
            }
        }
    }
}
