/*
 * Shows a bottom-sheet calculator that turns a weight lifted for a number of reps into an
 * estimated one-rep max and a working weight for a rep goal plus optional reps in reserve (RIR).
 * Reps, rep goal and RIR are read-only TextViews filled from one shared NumberPicker, while weight
 * is typed into an EditText with the keyboard. Three self-reposting runnables fake a blinking
 * cursor by appending "|" to whichever picker field is active, so every read of those fields
 * strips "|" before parsing. Click handlers set the shared cursorOn and displayCursor* flags that
 * steer those loops, and text watchers on all four fields call startCalculate on each change.
 */
package com.valterel.kahunas.workout

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.floatOrNull
import com.valterel.kahunas.supportingFiles.Extensions.hideKeyboard
import com.valterel.kahunas.supportingFiles.Extensions.toShortString
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.shawnlin.numberpicker.NumberPicker
import java.text.DecimalFormat

class CalculatorFragment : BottomSheetDialogFragment() {
    var viewPager: ViewPager2? = null
    var dialogView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calculator, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTheme()
        setDesclaimerStyle()

        // Each call runs its loop once right away and then reposts it every 400 ms, so the loops
        // are live before any field is tapped.
        runCursorThreadReps()
        runCursorThreadRep()
        runCursorThreadRIR()

        // Watches the three picker-fed fields. Each blink tick rewrites their text, so this
        // watcher also runs on every tick and recalculates with the "|" stripped out.
        val edittextList = ArrayList<TextView>()
        edittextList.add(requireView()!!.findViewById(R.id.reps_edit_text))
        edittextList.add(requireView()!!.findViewById(R.id.rep_goal_edit_text))
        edittextList.add(requireView()!!.findViewById(R.id.rir_edit_text))
        for (edittext in edittextList) {
            edittext.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                    // Nothing is computed until reps, rep goal and weight all have text; RIR may
                    // stay empty.
                    if (requireView()!!.findViewById<TextView>(R.id.reps_edit_text).text.toString()
                            .isNullOrBlank() || requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).text.toString()
                            .isNullOrBlank() || requireView()!!.findViewById<EditText>(R.id.weight_edit_text).text.toString()
                            .isNullOrBlank()
                    ) return

                    val reps =
                        requireView()!!.findViewById<TextView>(R.id.reps_edit_text).text.toString()
                            .replace("|", "").toInt()
                    val rep =
                        requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).text.toString()
                            .replace("|", "").toInt()
                    // An empty RIR field, which the picker shows as "Empty", fails to parse and
                    // counts as 0.
                    val rir = try {
                        requireView()!!.findViewById<TextView>(R.id.rir_edit_text).text.toString()
                            .replace("|", "").toInt()
                    } catch (_: Exception) {
                        0
                    }
                    // floatOrNull lets decimal weights through; if it yields null the weight is 0.
                    val weight =
                        requireView()!!.findViewById<EditText>(R.id.weight_edit_text).text.toString()
                            .replace("|", "").floatOrNull() ?: 0f
                    startCalculate(reps, rep, rir, weight)
                }

                override fun afterTextChanged(editable: Editable) {}
            })
        }

        // Runs the same recalculation for typed weight, since the weight field is not among the
        // three fields above.
        requireView()!!.findViewById<EditText>(R.id.weight_edit_text)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int
                ) {
                    // Stores an integer parse in the weight field, so text such as "62.5" fails
                    // toInt and stores 0. The calculation below uses its own float parse instead.
                    weight = try {
                        requireView()!!.findViewById<EditText>(R.id.weight_edit_text).text.toString()
                            .toInt()
                    } catch (_: Exception) {
                        0
                    }
                    if (requireView()!!.findViewById<TextView>(R.id.reps_edit_text).text.toString()
                            .isNullOrBlank() || requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).text.toString()
                            .isNullOrBlank() || requireView()!!.findViewById<EditText>(R.id.weight_edit_text).text.toString()
                            .isNullOrBlank()
                    ) return

                    val reps =
                        requireView()!!.findViewById<TextView>(R.id.reps_edit_text).text.toString()
                            .replace("|", "").toInt()
                    val rep =
                        requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).text.toString()
                            .replace("|", "").toInt()
                    val rir = try {
                        requireView()!!.findViewById<TextView>(R.id.rir_edit_text).text.toString()
                            .replace("|", "").toInt()
                    } catch (_: Exception) {
                        0
                    }
                    val weight =
                        requireView()!!.findViewById<EditText>(R.id.weight_edit_text).text.toString()
                            .replace("|", "").floatOrNull() ?: 0f
                    startCalculate(reps, rep, rir, weight)
                }

                override fun afterTextChanged(editable: Editable) {}
            })

        // Tapping weight gives it the system cursor and keyboard, stops all three fake cursors and
        // hides the picker.
        requireView()!!.findViewById<EditText>(R.id.weight_edit_text).setOnClickListener {
            requireView()!!.findViewById<EditText>(R.id.weight_edit_text).isCursorVisible = true

            cursorOn = true
            displayCursorReps = false
            displayCursorRep = false
            displayCursorRIR = false

            requireView()!!.findViewById<LinearLayout>(R.id.number_picker_layout).visibility =
                View.GONE
        }
        // Tapping a picker field hides the keyboard, makes only this field's blink loop active and
        // points the shared picker at this field. Resetting cursorOn makes the first tick show
        // plain text.
        requireView()!!.findViewById<TextView>(R.id.reps_edit_text).setOnClickListener {
            hideKeyboard()
            requireView()!!.findViewById<EditText>(R.id.weight_edit_text).isCursorVisible = false

            cursorOn = true
            displayCursorReps = true
            displayCursorRep = false
            displayCursorRIR = false
            requireView()!!.findViewById<LinearLayout>(R.id.number_picker_layout).visibility =
                View.VISIBLE

            requireView()!!.findViewById<TextView>(R.id.entr_field)
                .setText(getString(R.string.reps))
            // 20 entries map to the values 1 to 20.
            setFromNumberPicker(requireView()!!.findViewById(R.id.reps_edit_text), 20)
        }

        requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).setOnClickListener {
            requireView()!!.findViewById<EditText>(R.id.weight_edit_text).isCursorVisible = false

            hideKeyboard()
            cursorOn = true
            displayCursorReps = false
            displayCursorRep = true
            displayCursorRIR = false
            requireView()!!.findViewById<LinearLayout>(R.id.number_picker_layout).visibility =
                View.VISIBLE

            requireView()!!.findViewById<TextView>(R.id.entr_field)
                .setText(getString(R.string.rep_goal))
            setFromNumberPicker(requireView()!!.findViewById(R.id.rep_goal_edit_text), 20)
        }

        requireView()!!.findViewById<TextView>(R.id.rir_edit_text).setOnClickListener {
            requireView()!!.findViewById<EditText>(R.id.weight_edit_text).isCursorVisible = false

            hideKeyboard()
            cursorOn = true
            displayCursorReps = false
            displayCursorRep = false
            displayCursorRIR = true
            requireView()!!.findViewById<LinearLayout>(R.id.number_picker_layout).visibility =
                View.VISIBLE

            requireView()!!.findViewById<TextView>(R.id.entr_field)
                .setText(getString(R.string.reps_in_reserve_rir))
            // 11 entries: "Empty", then 1 to 10.
            setFromNumberPicker(requireView()!!.findViewById(R.id.rir_edit_text), 11)
        }

        // Closes the picker and turns off every fake cursor, so each loop writes back plain text.
        requireView()!!.findViewById<TextView>(R.id.done_btn).setOnClickListener {
            requireView()!!.findViewById<LinearLayout>(R.id.number_picker_layout).visibility =
                View.GONE
            cursorOn = true
            displayCursorReps = false
            displayCursorRep = false
            displayCursorRIR = false
        }

        requireView()!!.findViewById<ImageView>(R.id.close_calculator_btn).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Html.fromHtml renders the <b> tag as bold in the TextView.
     */
    private fun setDesclaimerStyle() {
        val disclaimerText =
            "<b>DISCLAIMER:</b> Please be aware that the above estimates are generalized and provided solely for informational purposes. It is crucial to acknowledge that individual abilities and conditions may vary significantly. You assume complete responsibility for determining the weight you can safely lift, and any attempts to do so are entirely at your own risk."
        requireView()!!.findViewById<TextView>(R.id.disclaimer_txt).text =
            Html.fromHtml(disclaimerText)
    }

    /**
     * Tints the done button with the theme's accent colour; if accentColor returns null, the
     * layout's colour stays.
     */
    private fun setTheme() {
        KIOThemeManager.shared.accentColor()?.toInt()?.let {
            requireView()!!.findViewById<TextView>(R.id.done_btn)
                .setTextColor(ColorStateList.valueOf(it))
        }
    }

    // Estimates the one-rep max from the reps done at the given weight, then scales it to the rep goal plus RIR
    private fun startCalculate(reps: Int, rep: Int, rir: Int, weight: Float) {
        requireView()!!.findViewById<TextView>(R.id.hint_weight_text).visibility = View.GONE
        requireView()!!.findViewById<TextView>(R.id.hint_estimate_text).visibility = View.GONE
        requireView()!!.findViewById<TextView>(R.id.weight_text).visibility = View.VISIBLE
        requireView()!!.findViewById<TextView>(R.id.estimated_text).visibility = View.VISIBLE
        // A single rep aimed at a single rep shows the entered weight for both values, whatever
        // the RIR.
        if (reps == 1 && rep == 1) {
            requireView()!!.findViewById<TextView>(R.id.weight_text).text =
                weight.toShortString()
            requireView()!!.findViewById<TextView>(R.id.estimated_text).text =
                weight.toShortString()
        } else {
            // repMax ends up as rep + rir, except when that sum is 1, where it stays 0 so the
            // divisor is 1. For example, rep 5 and RIR 2 give 5+2-1=6, then 7.
            var repMax = rir + rep - 1
            if (repMax > 0) {
                repMax += 1
            }
            val df = DecimalFormat("#0.##")
            // With reps of 1, the entered weight is taken as the one-rep max, so only the working
            // weight is scaled down.
            if (reps == 1) {
                requireView()!!.findViewById<TextView>(R.id.weight_text).text =
                    (weight / (1f + repMax / 30f)).toShortString()
                requireView()!!.findViewById<TextView>(R.id.estimated_text).text =
                    weight.toShortString()
            } else {
                // Weight 100 for 10 reps gives 100*(1+10/30)=133.33. With repMax 5, the working
                // weight is 133.33/(1+5/30)=114.29 before toShortString formatting.
                requireView()!!.findViewById<TextView>(R.id.weight_text).text =
                    ((weight * (1f + reps / 30f)) / (1f + repMax / 30f)).toShortString()
                requireView()!!.findViewById<TextView>(R.id.estimated_text).text =
                    ((weight * (1f + reps / 30f))).toShortString()
            }
        }
    }

    /**
     * Fills the shared picker for one field with count labels, an index range of 0 to count-1, and
     * a starting index taken from the field's current text. It then replaces the picker's change
     * listener, so only the field opened last receives picks.
     */
    private fun setFromNumberPicker(editText: TextView, count: Int) {
        // RIR index i is labelled i, with index 0 as "Empty"; other fields label index i as i+1.
        // The text written back uses the same mapping, so labels and field text agree.
        val nums = Array(count) { "" }
        for (i in 0 until count) {
            if (editText == requireView()!!.findViewById<TextView>(R.id.rir_edit_text)) {
                nums[i] = if (i == 0) "Empty" else i.toString()
            } else {
                nums[i] = (i + 1).toString()
            }
        }
        requireView()!!.findViewById<NumberPicker>(R.id.number_picker).minValue = 0
        // 10 and 19 are count-1 for the two counts passed in (11 and 20), keeping the index range
        // the same size as the label array.
        requireView()!!.findViewById<NumberPicker>(R.id.number_picker).maxValue =
            if (editText == requireView()!!.findViewById<TextView>(R.id.rir_edit_text)) 10 else 19
        requireView()!!.findViewById<NumberPicker>(R.id.number_picker).displayedValues = nums
        requireView()!!.findViewById<NumberPicker>(R.id.number_picker).wrapSelectorWheel = true
        // Reverses the label mapping: RIR text "3" selects index 3, and rep text "5" selects index
        // 4. The "|" of a blinking cursor is removed first.
        try {
            if (editText == requireView()!!.findViewById<TextView>(R.id.rir_edit_text)) {
                requireView()!!.findViewById<NumberPicker>(R.id.number_picker)
                    .setValue(editText.text.toString().replace("|", "").toInt())
            } else {
                requireView()!!.findViewById<NumberPicker>(R.id.number_picker)
                    .setValue(editText.text.toString().replace("|", "").toInt() - 1)
            }
        } catch (e: Exception) {
            // Unparseable text, such as the empty field on first open, falls back to index 0. For
            // the reps fields the text is set to "1" to match label 0, while RIR stays empty to
            // match "Empty".
            requireView()!!.findViewById<NumberPicker>(R.id.number_picker).value = 0
            if (editText != requireView()!!.findViewById<TextView>(R.id.rir_edit_text)) {
                editText.text = "1"
            }
        }
        // Writes the picked index back as text with the same mapping. RIR index 0 clears the
        // field, which later parses as 0.
        requireView()!!.findViewById<NumberPicker>(R.id.number_picker)
            .setOnValueChangedListener { picker, oldVal, newVal ->
                if (editText == requireView()!!.findViewById<TextView>(R.id.rir_edit_text)) {
                    if (requireView()!!.findViewById<NumberPicker>(R.id.number_picker).value == 0) {
                        editText.text = ""
                    } else {
                        editText.text = requireView()!!.findViewById<NumberPicker>(R.id.number_picker)
                            .value.toString()
                    }
                } else {
                    editText.text = (requireView()!!.findViewById<NumberPicker>(R.id.number_picker).value + 1).toString()
                }

            }
    }

    /**
     * Applies the app's bottom sheet style to the dialog this fragment creates.
     */
    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    override fun onDestroyView() {
        dialogView?.let {
            val vto = it.viewTreeObserver ?: return@let
            vto.addOnGlobalLayoutListener(null)
        }

        super.onDestroyView()
    }

    /**
     * Holds the shared blink phase. The active loop shows plain text when it is true and then
     * flips it, so the "|" appears on every other 400 ms tick. Click handlers reset it to true.
     */
    var cursorOn: Boolean = true
    /**
     * The click handlers set at most one of these three flags. The set flag picks the field whose
     * loop blinks.
     */
    var displayCursorReps: Boolean = false
    var displayCursorRep: Boolean = false
    var displayCursorRIR: Boolean = false
    private var weight: Int = 0



    // Blinks a "|" text cursor in the field every 400 ms while it is the active field
    private fun runCursorThreadReps() {
        // The try/catch also ends the loop. Once the view is destroyed, requireView throws,
        // nothing is reposted and the runnable stops.
        object : Runnable {
            override fun run() {
                try {
                    val text = requireView()!!.findViewById<TextView>(R.id.reps_edit_text).text.toString()
                        .replace("|", "")
                    if (displayCursorReps) {
                        if (cursorOn) {
                            requireView()!!.findViewById<TextView>(R.id.reps_edit_text).text = text
                        } else {
                            requireView()!!.findViewById<TextView>(R.id.reps_edit_text).text =
                                "$text|"
                        }
                        cursorOn = !cursorOn
                    } else {
                        // When inactive, writes the text back without "|", so a cursor left from
                        // the last blink is cleared.
                        requireView()!!.findViewById<TextView>(R.id.reps_edit_text).text = text
                    }
                    // Posting on the field's own view runs the next tick on the main thread, 400
                    // ms later.
                    requireView()!!.findViewById<TextView>(R.id.reps_edit_text).postDelayed(this, 400)
                } catch (_: Exception) {
                }
            }
        }.run()
    }

    /**
     * Runs the same blink loop as runCursorThreadReps, for the rep goal field.
     */
    private fun runCursorThreadRep() {
        object : Runnable {
            override fun run() {
                try {
                    val text =
                        requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).text.toString()
                            .replace("|", "")
                    if (displayCursorRep) {
                        if (cursorOn) {
                            requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).text =
                                text
                        } else {
                            requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).text =
                                "$text|"
                        }
                        cursorOn = !cursorOn
                    } else {
                        requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).text = text
                    }
                    requireView()!!.findViewById<TextView>(R.id.rep_goal_edit_text).postDelayed(this, 400)
                } catch (_: Exception) {
                }
            }
        }.run()
    }

    /**
     * Runs the same blink loop for the RIR field and also swaps its hint. The hint is cleared
     * while the field blinks, so only the cursor shows, and set to "(optional)" otherwise.
     */
    private fun runCursorThreadRIR() {
        object : Runnable {
            override fun run() {
                try {
                    val text =
                        requireView()!!.findViewById<TextView>(R.id.rir_edit_text).text.toString()
                            .replace("|", "")
                    if (displayCursorRIR) {
                        requireView()!!.findViewById<TextView>(R.id.rir_edit_text).hint = ""

                        if (cursorOn) {
                            requireView()!!.findViewById<TextView>(R.id.rir_edit_text).text = text
                        } else {
                            requireView()!!.findViewById<TextView>(R.id.rir_edit_text).text =
                                "$text|"
                        }
                        cursorOn = !cursorOn
                    } else {
                        // Rewriting the stripped text on every tick removes a "|" left behind when
                        // the field stops being active.
                        requireView()!!.findViewById<TextView>(R.id.rir_edit_text).text = text
                        requireView()!!.findViewById<TextView>(R.id.rir_edit_text).hint =
                            "(optional)"
                    }
                    requireView()!!.findViewById<TextView>(R.id.rir_edit_text).postDelayed(this, 400)
                } catch (_: Exception) {
                }
            }
        }.run()
    }
}
