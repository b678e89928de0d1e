/*
 * Binds one progress photo cell by loading its image into the cell's image view with Glide.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.network.ApiHelper

/**
 * A progress photo cell (item_photo).
 */
class ProgressPhotosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(photo: String) {
        val imageView = itemView.findViewById<ImageView>(R.id.image_view)
        // Glide loads whatever ApiHelper().getUrlWithHeaders returns for the photo string, not the
        // raw string, and a new ApiHelper is made on each bind.
        Glide.with(imageView.context).load(ApiHelper().getUrlWithHeaders(photo)).into(imageView)
    }
}
