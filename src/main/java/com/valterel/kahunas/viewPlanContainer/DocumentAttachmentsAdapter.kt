/*
 * Shows a list of plan documents in a RecyclerView, each row with a title and an accent-tinted
 * icon. Callers replace the whole list through one of the two update methods. onBindViewHolder
 * then picks a title for each row and passes it, with the raw item, to the view holder, which sets
 * the tap action. The section type only shapes the fallback title. A non-null delete callback both
 * shows the delete button and receives the position of the row that was tapped.
 */
package com.valterel.kahunas.viewPlanContainer

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.openDoc
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOAttachment
import com.valterel.kahunas.uiUtils.Section

/**
 * Both properties are vars that are read at bind time, so a change only shows on rows bound after
 * it.
 */
class DocumentAttachmentsAdapter(
    var type: Section,
    var itemDeleteCallback: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<DocumentAttachmentsAdapter.DocumentAttachmentViewHolder>() {

    /**
     * Typed Any so that rows can be KIOAttachment objects or plain strings.
     */
    private var array: ArrayList<Any> = ArrayList()

    /**
     * Clears and refills its own list instead of keeping the caller's reference, so later edits to
     * newArray do not reach the adapter.
     */
    fun updateArrayItems(newArray: ArrayList<Any>) {
        array.clear()
        array.addAll(newArray)
        notifyDataSetChanged()
    }

    fun updateItems(newArray: ArrayList<String>) {
        array.clear()
        array.addAll(newArray)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentAttachmentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false)
        return DocumentAttachmentViewHolder(view)
    }

    override fun onBindViewHolder(holder: DocumentAttachmentViewHolder, position: Int) {

        val item = array.get(position)

        // Fallback title built from the section and a 1-based position. For example, the third row
        // under Section.WorkoutPlans reads "Workout document 3", and any other section gives
        // "document 3".
        val documentName = "${
            when (type) {
                Section.DietPlans -> "Nutrition "
                Section.WorkoutPlans -> "Workout "
                Section.SupplementPlans -> "Supplement "
                else -> ""
            }
        }document ${position + 1}"

        // A media attachment is titled by mediaPathName, any other attachment by its document
        // name. A null here, or an item that is not an attachment, falls back to documentName.
        val name = (item as? KIOAttachment)?.let {
            if (!it.isMediaPath) {
                it.document?.name
            } else {
                it.mediaPathName
            }
        }

        holder.bind(name ?: documentName, item)

        // The button is set both ways on each bind because holders are reused. The listener passes
        // the position captured at bind time.
        if (itemDeleteCallback != null) {
            holder.itemView.findViewById<ImageButton>(R.id.delete_button).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageButton>(R.id.delete_button).setOnClickListener {
                itemDeleteCallback?.invoke(position)
            }
        } else {
            holder.itemView.findViewById<ImageButton>(R.id.delete_button).visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        return array.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    class DocumentAttachmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(name: String, item: Any) {
            itemView.findViewById<TextView>(R.id.doc_title).text = name
            // The tint is only set when the theme returns a color; otherwise the icon keeps its
            // existing tint.
            val color = KIOThemeManager.shared.accentColor()
            color?.let {
                itemView.findViewById<ImageView>(R.id.doc_icon)?.imageTintList =
                    ColorStateList.valueOf(it)
            }

            (item as? KIOAttachment)?.let {
                if (!it.isMediaPath) {
                    if (item is String) {
                        itemView.setOnClickListener {
                            try {
                                itemView.context?.getActivity()?.openDoc(item, name)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    it.mediaPath?.let { mediaPath ->
                        itemView.setOnClickListener {
                            try {
                                itemView.context?.getActivity()?.openDoc(mediaPath, (item as? KIOAttachment)?.mediaPathName ?: "")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            } ?: itemView.setOnClickListener {
                // Reached when item is not a KIOAttachment. Unlike the attachment branch, there is
                // no try/catch here around openDoc.
                if (item is String) {
                    itemView.context?.getActivity()?.openDoc(item, name)
                }
            }

        }
    }

}
