/*
 * Renders a check-in's form fields as a RecyclerView list, with every row inflated from one item
 * layout whose sections are shown or hidden per field. The presenter passes the field list to
 * updateItems, which replaces the adapter's copy and redraws, and onBindViewHolder then hands each
 * field to its holder's bind. Row 0 is special: for client users it shows a name, day and date
 * header parsed from the field value, and for anyone else it is hidden. Other rows show a label
 * with either text or an attachment grid driven by PhotosAdapter.
 */
package com.valterel.kahunas.checkIn.viewCheckIn.viewCheckInPage

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOFormField
import com.valterel.kahunas.uiUtils.GridItemDecorator
import com.valterel.kahunas.uiUtils.PhotosAdapter

class ViewCheckInAdapter :
    RecyclerView.Adapter<ViewCheckInAdapter.CheckInFieldViewHolder>() {

    /**
     * The adapter owns this list; updateItems copies into it rather than keeping the caller's
     * list.
     */
    private var array: ArrayList<KIOFormField> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckInFieldViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_check_in_field, parent, false)
        return CheckInFieldViewHolder(view)
    }

    /**
     * Replaces every row at once, and a null list leaves the adapter empty.
     */
    fun updateItems(newArray: ArrayList<KIOFormField>?) {
        array.clear()
        array.addAll(newArray ?: emptyList())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CheckInFieldViewHolder, position: Int) {
        val item = array[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int = array.size

    /**
     * Each position gets its own view type, so a holder is never reused for another position, and
     * visibility, colour and typeface changes made in bind stay with their own row.
     */
    override fun getItemViewType(position: Int): Int = position


    class CheckInFieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: KIOFormField) {
            // Uses the holder's position, so the first row becomes the client header whichever
            // field sits there.
            if (position == 0 && DataManager.shared.currentUser?.isClient() == true) {
                itemView.findViewById<LinearLayout>(R.id.checkin_fields_container).isVisible = false
                itemView.findViewById<ConstraintLayout>(R.id.check_in_details).isVisible = true
                KIOThemeManager.shared.accentColor()?.let { color ->
                    itemView.findViewById<ImageView>(R.id.check_in_date_dot).imageTintList = ColorStateList.valueOf(color)
                    itemView.findViewById<TextView>(R.id.check_in_name).setTextColor(color)
                }
                // The value is "name ...|day|date"
                val checkInDate = item.value?.asString?.split("|")
                // Only the first word of the first segment is shown; for "A B|d|x" the name is
                // "A", the day "d" and the date "x".
                itemView.findViewById<TextView>(R.id.check_in_name).text = checkInDate?.get(0)?.split(" ")?.get(0) ?: ""
                itemView.findViewById<TextView>(R.id.check_in_day).text = checkInDate?.get(1) ?: ""
                itemView.findViewById<TextView>(R.id.check_in_date).text = checkInDate?.get(2) ?: ""
                // The dot is hidden only when name, day and date are all empty.
                if (checkInDate?.get(0)?.split(" ")?.get(0).isNullOrEmpty() && checkInDate?.get(1).isNullOrEmpty() && checkInDate?.get(2).isNullOrEmpty()){
                    itemView.findViewById<ImageView>(R.id.check_in_date_dot).isVisible = false
                }
            } else {
                // Non-client users see no header at all, so row 0 collapses both sections.
                if (position == 0) {
                    itemView.findViewById<LinearLayout>(R.id.checkin_fields_container).isVisible = false
                    itemView.findViewById<ConstraintLayout>(R.id.check_in_details).isVisible = false
                } else {
                    itemView.findViewById<LinearLayout>(R.id.checkin_fields_container).isVisible = true
                    itemView.findViewById<ConstraintLayout>(R.id.check_in_details).isVisible = false
                    itemView.findViewById<TextView>(R.id.title_text_view).text = item.label ?: ""

                    // Text takes precedence over attachments when both are set; with neither, the
                    // value and grid keep the visibility they had when inflated.
                    if (item.stringValue != null) {
                        itemView.findViewById<TextView>(R.id.value_text_view).isVisible = true
                        itemView.findViewById<RecyclerView>(R.id.attachments_recycler).isVisible = false
                        itemView.findViewById<TextView>(R.id.value_text_view).text = item.stringValue ?: ""

                    } else if (item.arrayValue != null) {
                        itemView.findViewById<TextView>(R.id.value_text_view).isVisible = false
                        itemView.findViewById<RecyclerView>(R.id.attachments_recycler).isVisible = true
                        val recycler = itemView.findViewById<RecyclerView>(R.id.attachments_recycler)
                        setupAttachmentsRecycler(recycler, item)
                    }

                    // Red bold styling applies only to highlighted fields, and only when a coach
                    // is viewing.
                    if (item.highlight == 1 && DataManager.shared.currentUser?.isCoach() == true) {
                        itemView.findViewById<TextView>(R.id.value_text_view).setTextColor(Color.RED)
                        itemView.findViewById<TextView>(R.id.value_text_view).setTypeface(null,Typeface.BOLD)
                    }
                }
            }

        }

        /**
         * Rebuilds the grid on each bind with a fresh five-column layout and PhotosAdapter, adding
         * spacing only when the recycler has no decoration yet so repeated binds don't stack it.
         */
        fun setupAttachmentsRecycler(recycler: RecyclerView, item: KIOFormField) {
            recycler.layoutManager = GridLayoutManager(recycler.context, 5)
            recycler.adapter = PhotosAdapter(true)

            if (recycler.itemDecorationCount == 0) {
                recycler.context?.let {
                    recycler.addItemDecoration(GridItemDecorator(it, 1, 3))
                }
            }

            val array = item.arrayValue ?: return
            // Thumbnails are used only when there is one per attachment; with 3 attachments and 2
            // thumbnails, the full attachment values serve as thumbnails too.
            val url = if (item.attachmentsThumb?.size == array.size)
                item.attachmentsThumb
            else
                array

            (recycler.adapter as? PhotosAdapter)?.updateItems(array, url ?: array)
        }
    }
}
