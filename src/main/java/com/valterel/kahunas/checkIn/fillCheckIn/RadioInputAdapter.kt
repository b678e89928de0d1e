/*
 * Shows a list of text options as radio-button rows in a RecyclerView and keeps a single choice.
 * The chosen text lives in selectedText. When a row's button becomes checked, the adapter stores
 * that option, hands it to selectionCallback and rebinds every row, so each row is checked only if
 * its text equals the stored choice.
 */
package com.valterel.kahunas.checkIn.fillCheckIn

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager

class RadioInputAdapter(var options: ArrayList<String>, var selectionCallback:(String) -> Unit) :
    RecyclerView.Adapter<RadioInputAdapter.RadioButtonViewHolder>() {

    var selectedText: String? = null

    class RadioButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(text: String) {
            val tintColor = KIOThemeManager.getShared().accentColor()
            tintColor?.let {
                itemView.findViewById<RadioButton>(R.id.radio_button).buttonTintList = ColorStateList.valueOf(
                    it
                )
            }
            itemView.findViewById<RadioButton>(R.id.radio_button).text = text
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioButtonViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_radio_row, parent, false)
        return RadioButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: RadioButtonViewHolder, position: Int) {
        val option = options[position]
        holder.bind(option)
        // Selection is matched by text, so two equal option strings would both show as checked.
        holder.itemView.findViewById<RadioButton>(R.id.radio_button).isChecked = selectedText == options[position]
        holder.itemView.findViewById<RadioButton>(R.id.radio_button).setOnCheckedChangeListener { b, isChecked ->
            b.isFocusableInTouchMode = true
            b.requestFocus()
            b.clearFocus()
            b.isFocusableInTouchMode = false
            if (isChecked) {
                selectedText = options[holder.position]
                selectionCallback.invoke(options[holder.position])
                // Rebinding all rows unchecks the previously chosen row, since its text no longer
                // equals selectedText.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount() = options.size
    /**
     * Each position gets its own view type, so a holder is reused only for that same row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
