/*
 * Shows photo and video attachments as thumbnails. updateItems fills two parallel lists that are
 * indexed by adapter position: full items in array and thumbnail sources in arrayThumbs. Binding
 * loads the thumbnail through Glide with header-bearing URLs and shows a play icon only for
 * videos. A tap either plays the video or opens a full-screen viewer over the whole list, starting
 * at the tapped item. checkInFragmentFlag picks which row layout is inflated.
 */
package com.valterel.kahunas.uiUtils

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.stfalcon.imageviewer.StfalconImageViewer

class PhotosAdapter(var checkInFragmentFlag: Boolean? = false) : RecyclerView.Adapter<PhotosAdapter.PhotoHolder>() {

    private val TAG = javaClass.simpleName
    /**
     * getItemCount uses this list's size, and binding reads arrayThumbs at the same index.
     * arrayThumbs therefore needs at least as many entries, or binding throws.
     */
    private val array = ArrayList<String>()
    private val arrayThumbs = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        // Only false selects item_photo; both true and null inflate item_photo_checkin.
        if (checkInFragmentFlag == false){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
            return PhotoHolder(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_checkin, parent, false)
            return PhotoHolder(view)
        }
    }


    /**
     * Both lists are replaced with the given contents. Later changes to the caller's lists reach
     * the adapter only through another call.
     */
    fun updateItems(newArray: ArrayList<String>, newThumbsArray: ArrayList<String>) {
        array.clear()
        array.addAll(newArray)
        arrayThumbs.clear()
        arrayThumbs.addAll(newThumbsArray)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {

        // The accent tint is applied only when the theme manager returns a colour; otherwise the
        // checkbox keeps its layout tint.
        KIOThemeManager.shared.accentColor()?.let {
            holder.itemView.findViewById<CheckBox>(R.id.check_box).buttonTintList = ColorStateList.valueOf(it)
        }

        // After updateItems a holder can be rebound with another item, so the icon is also hidden.
        if (Extensions.getFileType(array[position]) == KIOFileType.Video){
            holder.itemView.findViewById<ImageView>(R.id.video_play_icon).visibility = View.VISIBLE
        } else holder.itemView.findViewById<ImageView>(R.id.video_play_icon).visibility = View.GONE
        holder.bind(arrayThumbs[position])

        holder.itemView.setOnClickListener {
            if (Extensions.getFileType(array[position]) == KIOFileType.Video){
                AttachmentsHelper.playVideo(array[position], holder.itemView.getContext())
            }else{
                // The viewer gets the entire array, videos included, and opens at the tapped
                // position. Each page loads through the same header-adding URL, and a long press
                // on a page shares that image.
                StfalconImageViewer.Builder(holder.itemView.context, array) { view, image ->
                    Glide.with(view.context).load(ApiHelper().getUrlWithHeaders(image)).into(view)

                    view.setOnLongClickListener {
                        AttachmentsHelper.sharePhoto(image, view.getContext())
                        true
                    }
                }.withStartPosition(position).withHiddenStatusBar(false).show()
            }
        }
    }

    override fun getItemCount(): Int = array.size

    /**
     * Returning the position makes every row its own view type, so holders are never reused across
     * positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class PhotoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: String) {
            // A stream URL is mapped to a sibling thumbnail, e.g. ".../abc/playlist.m3u8" becomes
            // ".../abc/thumbnail.jpg". Any other value is loaded as is.
            val thumbnail = if (item.contains(other = "m3u8", ignoreCase = true)) {
                item.replace("/playlist.m3u8", "/thumbnail.jpg")
            } else {
                item
            }
            Glide.with(itemView.findViewById<ImageView>(R.id.image_view).context)
                .load(ApiHelper().getUrlWithHeaders(thumbnail))
                .into(itemView.findViewById(R.id.image_view))
        }
    }
}
