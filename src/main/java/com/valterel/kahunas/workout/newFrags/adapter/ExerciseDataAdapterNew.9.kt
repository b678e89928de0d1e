package com.valterel.kahunas.workout.newFrags.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import at.blogc.android.views.ExpandableTextView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.changeDrawableBackgroundColor
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.getMinsAndSecs
import com.valterel.kahunas.supportingFiles.Extensions.hasEllipsis
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.google.gson.Gson
import java.util.concurrent.TimeUnit

/**
 * Adapter for exercise rows. Deletion is reported through exerciseDeteleRequest rather than
 * handled here.
 */
class ExerciseDataAdapterNew :
    RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {
    /**
     * Called with (childIndex, parentIndex, adapter position) when Delete is picked from an
     * exercise's menu.
     */
    private var exerciseDeteleRequest: ((Int?, Int?, Int?) -> Unit)?= null

    class ExerciseDataViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        // Expands or collapses the notes and swaps the arrow icon to match.
        private fun setNotesExpandClick(
            view: ExpandableTextView,
            holder: ExerciseDataViewHolder,
            clicked: View
        ) {
            if (view.isExpanded) {
                view.collapse()
                holder.itemView.findViewById<ImageButton>(R.id.notes_btn).setImageDrawable(
                    ResourcesCompat.getDrawable(
                        clicked.context.resources,
                        R.drawable.ic_arrow_down, clicked.context.theme
                    )
                )
            } else {
                view.expand()
                holder.itemView.findViewById<ImageButton>(R.id.notes_btn).setImageDrawable(
                    ResourcesCompat.getDrawable(
                        clicked.context.resources,
                        R.drawable.ic_arrow_up, clicked.context.theme
                    )
                )
            }
        }

        // Hides the expand button when the notes fit without being cut off.
        private fun setNotesEllipsisCheck(view: ExpandableTextView, holder: ExerciseDataViewHolder) {
            // This only hides the button and never makes it visible again.
            if (!view.hasEllipsis()) {
                holder.itemView.findViewById<ImageButton>(R.id.notes_btn).visibility = View.GONE
            }
        }

        fun setKcal(kcal: String?) {
            // Both null and an empty string hide the kcal row.
            if (kcal.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.kcal_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.kcal_text_view_second_new).text = kcal
                itemView.findViewById<LinearLayout>(R.id.kcal_view_new)?.visibility = View.VISIBLE
            }
        }

        fun setDistance(distance: String?, distanceUnit: String?, isLoggable: Boolean?) {
            if (distance.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.distance_view_new)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.distance_text_view_second_new).text =
                    "$distance ${distanceUnit ?: ""}"
                itemView.findViewById<LinearLayout>(R.id.distance_view_new)?.visibility =
                    View.VISIBLE
            }
            // The unit label in the logging layout is set only for loggable exercises with a
            // non-empty unit. Otherwise it keeps whatever text it already had, even when the
            // distance row is hidden.
            if (!distanceUnit.isNullOrEmpty() && isLoggable == true) {
                itemView.findViewById<View>(R.id.included_type_distance)
                    .findViewById<TextView>(R.id.distance_distance_unit_textview)
                    .text = distanceUnit
            }
        }

        fun setTime(time: Int) {
            // Zero and negative times hide the row.
            if (time > 0) {
                itemView.findViewById<TextView>(R.id.time_text_view_second_new).text =
                    time.getMinsAndSecs()
                itemView.findViewById<LinearLayout>(R.id.time_view_new)
                    ?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.time_view_new)
                    ?.visibility = View.GONE
            }
        }

        /**
         * Turns a count of seconds into hh:mm:ss. For example, "3725" becomes "01:02:05". Null or
         * non-numeric input gives "00:00:00", and hours do not wrap at 24.
         */
        private fun getDate(totalTime: String?): String {
            println("GET_TIME $totalTime")
            val milliseconds = (totalTime ?: "0").toLongOrNull()?.times(1000) ?: 0

            val hms = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                (TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(milliseconds)
                )),

                (TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                ))
            )

            println("TIME_CONVERT_TOMILL $hms")
            return hms
        }

        /**
         * When accentColor is true, the circle gets the highlighted look with a white checkmark;
         * otherwise it gets the plain look. Any extra backgrounds passed in are recoloured to
         * match, and null ones are skipped.
         */
        private fun updateCheckmarkButton(
            backgroundView: View,
            checkmark: ImageView,
            accentColor: Boolean,
            itemBgSetOne: View? = null,
            itemBgSetTwo: ConstraintLayout? = null,
            itemBgSetThree: ConstraintLayout? = null,
            itemBgSetFour: ConstraintLayout? = null,
            itemBgSetFive: ConstraintLayout? = null
        ) {
            if (accentColor) {
                // The no-stroke drawable is set before backgroundView is recoloured further down,
                // so the colour is applied to this drawable.
                backgroundView.setBackgroundResource(R.drawable.new_circular_background_no_stroke)
                itemBgSetOne?.setBackgroundColor(
                    itemView.resources.getColor(
                        R.color.tagBackgroundColorAlphar,
                        itemView.context.theme
                    )
                )
                itemBgSetTwo?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.tagBackgroundColorAlphar,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetThree?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.tagBackgroundColorAlphar,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetFour?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.tagBackgroundColorAlphar,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetFive?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.tagBackgroundColorAlphar,
                            itemView.context.theme
                        )
                    )
                }
                backgroundView.changeDrawableBackgroundColor(
                    backgroundView,
                    itemView.resources.getColor(R.color.tagBackgroundColor, itemView.context.theme)
                )
                checkmark.imageTintList =
                    ColorStateList.valueOf(
                        itemView.resources.getColor(
                            R.color.white,
                            itemView.context.theme
                        )
                    )
            } else {
                itemBgSetOne?.setBackgroundColor(
                    itemView.resources.getColor(
                        R.color.transparent,
                        itemView.context.theme
                    )
                )
                itemBgSetTwo?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.newBackgroundSecondaryColor,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetThree?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.newBackgroundSecondaryColor,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetFour?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.newBackgroundSecondaryColor,
                            itemView.context.theme
                        )
                    )
                }
                itemBgSetFive?.let {
                    it.changeDrawableBackgroundColor(
                        it,
                        itemView.resources.getColor(
                            R.color.newBackgroundSecondaryColor,
                            itemView.context.theme
                        )
                    )
                }

                backgroundView.setBackgroundResource(R.drawable.new_circular_background)
                checkmark.imageTintList = ColorStateList.valueOf(
                    itemView.resources.getColor(
                        R.color.iconTintColor,
                        itemView.context.theme
                    )
                )
            }
        }

        private fun showExerciseMenu(
            context: Context,
            view: View,
            exercise: WorkoutExercise?,
            childIndex: Int?,
            parentIndex: Int?,
            exerciseDeteleRequest: ((Int?, Int?, Int?) -> Unit)?
        ) {
            val popup = PopupMenu(context, view)
            // Items are added in id order 1 to 6, so the menu index is always id minus one. The
            // getItem calls below depend on that.
            popup.menu.add(0, 1, 1, "History")
            popup.menu.add(0, 2, 2, "Add Notes")
            popup.menu.add(0, 3, 3, "Remove Notes")
            popup.menu.add(0, 4, 4, "Swap")
            popup.menu.add(0, 5, 5, "Load Calculator")
            popup.menu.add(0, 6, 6, "Delete")

            // Index 4 is "Load Calculator". It is hidden only when the flag is explicitly false,
            // so a null user or flag keeps it visible.
            if (DataManager.shared.currentUser?.load_calculator == false) {
                popup.menu.getItem(4).isVisible = false
            }

            // Index 2 is "Remove Notes" and index 1 is "Add Notes". When isMyNotes is null, both
            // stay visible.
            if (exercise?.isMyNotes == true) {
                popup.menu.getItem(2).isVisible = true
                popup.menu.getItem(1).isVisible = false
            } else if (exercise?.isMyNotes == false) {
                popup.menu.getItem(1).isVisible = true
                popup.menu.getItem(2).isVisible = false
            }
            // The handler reads the exercise and the holder position when the item is tapped, not
            // when the menu was built.
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    1 -> {
                        // The user and the exercise are passed to the details screen as Gson JSON
                        // strings. A null exercise is serialised as null.
                        itemView.context?.getActivity()?.topNavController()?.navigateTo(
                            R.id.exerciseDetailsNewFragment,
                            bundleOf(
                                Pair("user",Gson().toJson(DataManager.shared.currentUser)),
                                Pair("exercise",Gson().toJson(exercise?.convertToKIOExercise()))
                            )
                        )
                    }

                    2 -> {
                        // This only flags the exercise and shows the notes editor; no note text is
                        // written here.
                        exercise?.isMyNotes = true
                        itemView.findViewById<LinearLayout>(R.id.my_notes_container)?.visibility =
                            View.VISIBLE
                    }

                    3 -> {
                        // The note is cleared in three places, in this order: the flag, the
                        // visible field, then the model's own notes.
                        exercise?.isMyNotes = false
                        itemView.findViewById<EditText>(R.id.my_notes_edittext)?.setText("")
                        itemView.findViewById<LinearLayout>(R.id.my_notes_container)?.visibility =
                            View.GONE
                            exercise?.removeNotes()
                    }

                    4 -> {
                        // childIndex is sent as "maintype" and parentIndex as "mainposition", next
                        // to this row's position and the exercise tags.
                        val bundle = bundleOf("swapexercise" to true, "maintype" to childIndex, "mainposition" to parentIndex, "internalposition" to position, "tagslist" to exercise?.tags)
                        itemView.context?.getActivity()?.topNavController()?.navigateTo(
                            R.id.swapExerciseContainerFragment,
                            bundle,true
                        )
                    }

                    5 -> {
                        itemView.context?.getActivity()?.topNavController()?.navigateTo(
                            R.id.calculatorFragment
                        )
                    }
                    6 -> {
                        // Deletion is passed to the adapter's callback. If no callback was given,
                        // the tap does nothing.
                        exerciseDeteleRequest?.invoke(childIndex,parentIndex,position)
                    }
                }

                // Returning true marks every tap as handled, including ids not matched above.
                true
            }
            popup.show()
        }
    }
}
