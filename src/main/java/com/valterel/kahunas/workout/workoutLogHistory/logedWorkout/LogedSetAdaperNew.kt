/*
 * Displays a workout exercise's logged sets as read-only rows in a RecyclerView. onBindViewHolder
 * hands each LoggedData to LogSetViewHolder.bind. bind fills the set number, weight, reps, RIR and
 * RPE fields, picks the RIR or RPE column, and draws the completion checkmark. It then hides empty
 * weight or reps blocks. The row and every field call the same itemClick with the one
 * onItemClickPosition given to the adapter, so a tap reports that value rather than the row index.
 * isRIR and isRPE are shared by all rows of the adapter.
 */
package com.valterel.kahunas.workout.workoutLogHistory.logedWorkout

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.addDecimalLimiter
import com.valterel.kahunas.supportingFiles.Extensions.changeDrawableBackgroundColor
import com.valterel.kahunas.supportingFiles.Extensions.changeDrawableStrokeColor
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.Extensions.toShortStringTwoPlaces
import com.valterel.kahunas.supportingFiles.newModels.LoggedData

/**
 * A null exercise list shows no rows. onItemClickPosition is a Float passed unchanged to itemClick
 * on every tap, whichever row or field is touched.
 */
class LogedSetAdaperNew(
    var exercise: MutableList<LoggedData>?,
    var onItemClickPosition: Float,
    var itemClick: ((Float) -> Unit)?
) : RecyclerView.Adapter<LogedSetAdaperNew.LogSetViewHolder>() {

    /**
     * These turn true when any bound row has RIR (isRIR) or RPE (isRPE) and are never cleared in
     * this class, so they stay true once any row has shown that column.
     */
    var isRIR = false
    var isRPE = false

    inner class LogSetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
        fun  bind(exercise: LoggedData?, itemClick: ((Float) -> Unit)?, onItemClickPosition: Float) {
            // The row listener reads the adapter's current itemClick and onItemClickPosition when
            // tapped, not the bind arguments, so later changes to those fields reach rows already
            // bound.
            itemView.setOnClickListener {

                println("AMA_CLIIIICKCKCKC_TUT ${this@LogedSetAdaperNew.onItemClickPosition}")
                this@LogedSetAdaperNew.itemClick?.invoke(this@LogedSetAdaperNew.onItemClickPosition)
            }

            // Bind your data to the views here
            itemView.findViewById<TextView>(R.id.sets_reps_sets_value).text = String.format("%02d", position + 1)

            // Set up your item views with data from exercise
            val repsEditText: EditText = itemView.findViewById(R.id.sets_reps_reps_edit_text)
            repsEditText.addDecimalLimiter(1)

            val weightEditText: EditText = itemView.findViewById(R.id.sets_reps_weight_edit_text)

            // A null set or null weight leaves the field blank.
            val weightText = exercise?.weight?.toShortStringTwoPlaces() ?: ""
            weightEditText.setText(weightText)

            val repsText: EditText = itemView.findViewById(R.id.sets_reps_reps_edit_text)
            repsText.setText(exercise?.reps)

            val rirText: EditText = itemView.findViewById(R.id.sets_reps_rir_edit_text)
            rirText.setText(exercise?.rir)

            val rpeText: EditText = itemView.findViewById(R.id.sets_reps_rpe_edit_text)
            rpeText.setText(exercise?.rpe_rating)

            val label: TextView = itemView.findViewById(R.id.sets_reps_weight_unit_textview)
            label.text = exercise?.convertUnit()

            // Set up click listeners and other interactions
            setEnable(itemView.findViewById(R.id.sets_reps_weight_edit_text),itemView.findViewById(R.id.sets_reps_weight_view), itemClick, onItemClickPosition)
            setEnable(itemView.findViewById(R.id.sets_reps_reps_edit_text), itemView.findViewById(R.id.sets_reps_reps_view), itemClick, onItemClickPosition)
            setEnable(itemView.findViewById(R.id.sets_reps_rir_edit_text), itemView.findViewById(R.id.sets_reps_rir_view), itemClick, onItemClickPosition)
            setEnable(itemView.findViewById(R.id.sets_reps_rpe_edit_text), itemView.findViewById(R.id.sets_reps_rpe_view), itemClick, onItemClickPosition)

            // RIR wins when both RIR and RPE are filled. When neither is, both views keep the
            // visibility the layout or an earlier bind of this recycled row gave them.
            if (exercise?.rir?.isNotEmpty() == true) {

                isRIR = true
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rir_view).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rpe_view).visibility = View.GONE

            }
            else if (exercise?.rpe_rating?.isNotEmpty() == true) {
                isRPE = true
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rir_view).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_rpe_view).visibility = View.VISIBLE
            }

            // Only is_logged equal to 1 draws the filled checkmark; any other value, or a null
            // set, draws the outlined one. Both branches restyle the button, so a recycled row
            // does not keep the previous set's look.
            if (exercise?.is_logged == 1){
                updateCheckmarkButton(
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button)
                        .findViewById<FrameLayout>(R.id.sets_reps_complete_background_view),
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button)
                        .findViewById<ImageView>(R.id.sets_reps_complete_checkmark),
                    true
                )
            }
            else{
                updateCheckmarkButton(
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button)
                        .findViewById<FrameLayout>(R.id.sets_reps_complete_background_view),
                    itemView.findViewById<ConstraintLayout>(R.id.sets_reps_complete_button)
                        .findViewById<ImageView>(R.id.sets_reps_complete_checkmark),
                    false
                )
            }

            // Runs last so hiding empty weight or reps overrides the earlier setup. A recycled row
            // shows the fields its new set has again.
            setFieldsVisibility(exercise)
        }

        private fun setFieldsVisibility(exercise: LoggedData?) {

            // A null set or null weight yields null here, which counts as empty and hides the
            // weight block.
            if(exercise?.weight?.toShortString().isNullOrEmpty()){
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_weight_view).visibility = View.GONE
            }else{
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_weight_view).visibility = View.VISIBLE
            }
            if(exercise?.reps.isNullOrEmpty()){
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_reps_view).visibility = View.GONE
            }else{
                itemView.findViewById<ConstraintLayout>(R.id.sets_reps_reps_view).visibility = View.VISIBLE
            }
        }

        /**
         * A true accentColor marks a logged set: a stroke-less circle tinted tagBackgroundColor
         * with a white checkmark. False gives the stroked circle with an iconTintColor checkmark.
         */
        private fun updateCheckmarkButton(
            backgroundView: View,
            checkmark: ImageView,
            accentColor: Boolean
        ) {

            if (accentColor) {
                backgroundView.setBackgroundResource(R.drawable.new_circular_background_no_stroke) // No Stroke
                backgroundView.changeDrawableBackgroundColor(backgroundView, itemView.resources.getColor(R.color.tagBackgroundColor, itemView.context.theme))
                checkmark.imageTintList = ColorStateList.valueOf(itemView.resources.getColor(R.color.white, itemView.context.theme))

            } else {
                // Setting the resource again replaces the tinted drawable left by an earlier
                // logged bind of this row.
                backgroundView.setBackgroundResource(R.drawable.new_circular_background)
                checkmark.imageTintList = ColorStateList.valueOf(itemView.resources.getColor(R.color.iconTintColor, itemView.context.theme))
            }

        }

        // View Style Enable
        private fun setEnable(editText: EditText, container: ConstraintLayout, itemClick: ((Float) -> Unit)?, onItemClickPosition: Float) {
            // Non-focusable fields get no cursor or keyboard, so values cannot be edited here; a
            // tap goes to itemClick instead.
            editText.isFocusable = false
            editText.isClickable = true
            editText.setOnClickListener {
                println("CLIACK_FROM_LogedSetAdaper_IS_WORK $onItemClickPosition")
                itemClick?.invoke(onItemClickPosition)
            }
            // Any exception from recoloring the container is swallowed, so a styling problem does
            // not stop the row from binding.
            try {
                container.changeDrawableBackgroundColor(container,itemView.resources.getColor(R.color.newBackgroundSecondaryColor, itemView.context.theme))
                container.changeDrawableStrokeColor(container, Color.TRANSPARENT)
            } catch (e: Exception) {
                // Styling failures are ignored
            }
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogedSetAdaperNew.LogSetViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.new_item_log_sets_reps_single_set, parent, false)
        return LogSetViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: LogedSetAdaperNew.LogSetViewHolder, position: Int) {
        // bind is only called for positions below getItemCount, which is 0 for a null list, so get
        // runs only on a non-null list.
        holder.bind(exercise?.get(position), itemClick, onItemClickPosition)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return exercise?.size ?: 0
    }
}
