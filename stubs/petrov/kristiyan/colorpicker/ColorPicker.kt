// Stand-in for the colorpicker library (petrov.kristiyan.colorpicker), which is not served here:
// a dialog listing a fixed palette as coloured rows; the tapped colour goes to the listener.
package petrov.kristiyan.colorpicker

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class ColorPicker(private val activity: Activity?) {

    interface OnChooseColorListener {
        fun onChooseColor(position: Int, color: Int)
        fun onCancel()
    }

    private var listener: OnChooseColorListener? = null

    private val colors = listOf(
        "#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#009688",
        "#4CAF50", "#CDDC39", "#FFC107", "#FF9800", "#795548", "#607D8B"
    ).map { Color.parseColor(it) }

    fun setOnChooseColorListener(listener: OnChooseColorListener): ColorPicker {
        this.listener = listener
        return this
    }

    fun show() {
        val context = activity ?: return
        val adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
            colors.map { String.format("#%06X", 0xFFFFFF and it) }) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                (super.getView(position, convertView, parent) as TextView).apply {
                    setBackgroundColor(colors[position])
                    setTextColor(Color.WHITE)
                }
        }
        // A tapped row reports its colour at once and closes the dialog; the library does that
        // only for its fast-choose listener and, for this one, waits for OK.
        AlertDialog.Builder(context)
            .setTitle("Choose a colour")
            .setAdapter(adapter) { _, which -> listener?.onChooseColor(which, colors[which]) }
            .setNegativeButton("Cancel") { _, _ -> listener?.onCancel() }
            .setOnCancelListener { listener?.onCancel() }
            .show()
    }
}
