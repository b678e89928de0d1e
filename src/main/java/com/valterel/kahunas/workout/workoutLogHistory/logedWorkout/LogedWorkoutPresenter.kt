/*
 * Binds the views of the logged-workout screen and fills them with values handed in by the
 * fragment that owns it. Construction runs initUI at once, and initUI looks up every view through
 * controller.requireView(). The presenter can therefore only be created after that fragment's view
 * exists, because requireView throws otherwise. After that, the setters can be called in any
 * order, each touching only its own views. showAttachmentsMenu does not act on the chosen entry
 * itself; it passes the choice back through a callback.
 */
package com.valterel.kahunas.workout.workoutLogHistory.logedWorkout

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager

class LogedWorkoutPresenter(var controller: LogedWorkoutFragment) {
    var headerTitle: TextView? = null
    var editButton: ImageView? = null
    var headerBackBtn: ImageButton? = null
    var warmupRecycler: RecyclerView? = null
    var workoutRecycler: RecyclerView? = null
    var cooldownRecycler: RecyclerView? = null
    var warmupTitle: TextView? = null
    var workoutTitle: TextView? = null
    var cooldownTitle: TextView? = null
    var totalVolume: TextView? = null
    lateinit var timeView: TextView
    lateinit var difficultyLevelImage: ImageView
    var notesText: TextView? = null
    var notesContainer: LinearLayout? = null
    init {
        initUI()
    }

    private fun initUI(){
        headerTitle = controller.requireView().findViewById(R.id.header_main_title)
        editButton = controller.requireView().findViewById(R.id.edit_button)
        headerBackBtn = controller.requireView().findViewById(R.id.back_btn)
        warmupRecycler = controller.requireView().findViewById(R.id.warmup_recycler)
        workoutRecycler = controller.requireView().findViewById(R.id.workout_recycler)
        cooldownRecycler = controller.requireView().findViewById(R.id.cooldown_recycler)
        warmupTitle = controller.requireView().findViewById(R.id.warmup_title)
        workoutTitle = controller.requireView().findViewById(R.id.workout_title)
        cooldownTitle = controller.requireView().findViewById(R.id.cooldown_title)
        totalVolume = controller.requireView().findViewById(R.id.total_volume)
        timeView = controller.requireView().findViewById(R.id.time)
        difficultyLevelImage = controller.requireView().findViewById(R.id.difficulty_level_image)
        notesText = controller.requireView().findViewById(R.id.notes_text)
        notesContainer = controller.requireView().findViewById(R.id.notes_container)
            // Forced visible here, so whatever visibility the layout declares for the edit button
            // is overridden once binding finishes.
            editButton?.visibility = View.VISIBLE
    }

    fun setTitile(title: String){
        headerTitle?.setText(title)
    }

    fun setTheme(){
        val accentColor = KIOThemeManager.shared.accentColor()
        // The tint is applied only when the theme manager returns a non-null accent color;
        // otherwise the edit button keeps its current tint.
        accentColor?.let { accentColor ->
                editButton?.imageTintList = ColorStateList.valueOf(accentColor)
        }
    }

    fun showAttachmentsMenu(completion: (Int) -> Unit){
        // The popup is anchored to the edit button, so editButton!! throws if that view was not
        // found during initUI.
        val popupMenu = PopupMenu(controller.context, editButton!!)

                // Add menu items manually
                popupMenu.menu.add(0, 1, 1, "Edit")
                // Both entries sit in group 0, and their ids double as their order, so Edit always
                // appears above Delete.
                popupMenu.menu.add(0, 2, 2, "Delete")

                // The item id goes straight to completion, with 1 for Edit and 2 for Delete. Any
                // other id is consumed without calling completion.
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        1 -> {
                            completion(1)
                            true
                        }
                        2 -> {
                            completion(2)
                            true
                        }
                        else -> true
                    }
                }
                popupMenu.show()
    }

    fun setVolume(volume: Float) {
        // The text is built from three parts: the total_volume string resource as the label, the
        // volume shortened by Extensions.toShortString, and a fixed kg unit.
        totalVolume?.text = "${controller.context?.resources?.getString(R.string.total_volume)}: ${Extensions.toShortString(volume)} kg"
    }

    fun setTime(time: String){
        timeView.text = time
    }

    fun setNotes(is_visible: Boolean, notes: String){
        // Visibility and text are set independently, so the notes text is still written while the
        // container is hidden.
        notesContainer?.visibility = if(is_visible) View.VISIBLE else View.GONE
        notesText?.setText(notes)
    }

    fun setDifficulty(level: Int){
        println("DIFFICULTY_LVL $level")
        // Levels 0 to 4 map one-to-one onto emoji_1 to emoji_5; for example, level 2 shows
        // emoji_3. Values outside 0 to 4 leave the previous image in place.
        when (level){
            0 -> {
                difficultyLevelImage.setImageResource(R.drawable.emoji_1)
            }
            1 -> {
                difficultyLevelImage.setImageResource(R.drawable.emoji_2)
            }
            2 -> {
                difficultyLevelImage.setImageResource(R.drawable.emoji_3)
            }
            3 -> {
                difficultyLevelImage.setImageResource(R.drawable.emoji_4)
            }
            4 -> {
                difficultyLevelImage.setImageResource(R.drawable.emoji_5)
            }
        }
    }
}
