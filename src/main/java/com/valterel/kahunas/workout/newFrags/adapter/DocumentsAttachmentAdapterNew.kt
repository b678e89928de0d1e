/*
 * Lists document attachments as rows that show a name, a creation date and a PDF or generic
 * document icon, and opens a document when its row is tapped. The adapter keeps its own list,
 * which updateItems refills in full, and each holder binds one Media item from it.
 */
package com.valterel.kahunas.workout.newFrags.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.openDoc
import com.valterel.kahunas.supportingFiles.newModels.KIOFileType
import com.valterel.kahunas.supportingFiles.newModels.Media

class DocumentsAttachmentAdapterNew : RecyclerView.Adapter<DocumentsAttachmentAdapterNew.DocumentsAttachmentViewHolder>() {

    private val array: ArrayList<Media> = ArrayList()

    /**
     * Copies the new items into the adapter's own list instead of keeping the caller's list, then
     * redraws every row.
     */
    fun updateItems(newArray: ArrayList<Media>) {
        array.clear()
        array.addAll(newArray)
        notifyDataSetChanged()
    }

    class DocumentsAttachmentViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * A missing name or date shows as empty text; any file type other than the PDF value, null
         * included, gets the generic document icon.
         */
        fun bind(item: Media) {
            itemView.findViewById<TextView>(R.id.file_title).text = item.file_name ?: ""
            itemView.findViewById<TextView>(R.id.file_created_date).text = item.created_at ?: ""

            Log.w("typelog",  "File Name: " + item.file_name + " -- File Type: " + item.file_type)
            if (item.file_type == KIOFileType.PDF.value) {
                itemView.findViewById<ImageView>(R.id.file_type_icon).setImageResource(R.drawable.ic_pdf)
            } else {
                itemView.findViewById<ImageView>(R.id.file_type_icon).setImageResource(R.drawable.ic_doc)
            }

            // A tap handler is attached only when the item has a URL. Opening goes through the
            // hosting activity and does nothing if none is found, and any exception is printed
            // instead of crashing the app.
            item.file_url?.let { fileURL ->
                itemView.setOnClickListener {
                    try {
                        itemView.context?.getActivity()?.let {
                            it.openDoc(fileURL, item.file_name ?: "")
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    // Inflate the layout for a document item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentsAttachmentAdapterNew.DocumentsAttachmentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_document_attachment, parent, false)
        return DocumentsAttachmentAdapterNew.DocumentsAttachmentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return array.size
    }

    override fun onBindViewHolder(holder: DocumentsAttachmentAdapterNew.DocumentsAttachmentViewHolder, position: Int) {
        holder.bind(array[position])
    }
}
