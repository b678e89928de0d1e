/*
 * Shows a list of exercises in a RecyclerView, each row with its title, its first tag and a media
 * thumbnail that opens an image viewer or plays a video. updateItems replaces the backing array,
 * and getItemCount and onBindViewHolder both rebuild the visible list from that array and
 * searchText on every call. A change to searchText therefore shows only after a notify call. A row
 * click reports the exercise and its index in the unfiltered array through onItemClick.
 */
package com.valterel.kahunas.workout.workoutLogHistory.exercises

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.newModels.KIOExercise
import com.valterel.kahunas.supportingFiles.newModels.KIOMediaType
import com.valterel.kahunas.supportingFiles.newModels.Media
import com.stfalcon.imageviewer.StfalconImageViewer

class ExerciseAdapterNew : RecyclerView.Adapter<ExerciseAdapterNew.ExerciseViewHolder>() {

    /**
     * An empty value turns filtering off; any other value keeps only exercises whose title
     * contains it, ignoring case.
     */
    var searchText = ""
    var onItemClick: ((selectedItem: KIOExercise, index: Int) -> Unit)? = null

    /**
     * Returns the backing list itself when there is no search, and a new list otherwise.
     */
    fun filteredArray(): ArrayList<KIOExercise> {
        if (searchText.isEmpty())
            return array
        else {
            val objectsFiltered = array.filter {
                // Null items and null titles never match; for example, "squ" matches "Back Squat".
                it?.title?.contains(searchText, true) == true
            }
            return ArrayList(objectsFiltered)
        }
    }
    private var array: ArrayList<KIOExercise> = ArrayList()

    class ExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        // A null title or an empty tag list shows as an empty string, so the row never keeps text
        // from an earlier binding.
        fun bindNew(item: KIOExercise) {
            itemView.findViewById<TextView>(R.id.title_text_view)?.text = item.title ?: ""
            itemView.findViewById<TextView>(R.id.status_text_view)?.text = item.tags?.getOrNull(0) ?: ""
            setMedia(item.media);
        }

        // Chooses between the image path and the video path from the media list, and hides the
        // media button when the list is null or empty.
        private fun setMedia(mediaList: List<Media?>?) {
            if (mediaList.isNullOrEmpty()) {
                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
            } else {
                var imageItem: String? = null
                var videoItem: String? = null
                // After the loop, imageItem holds the file_url of the last non-null media, which
                // may be null. videoItem holds the mobile_file_url of the last Video, Vimeo or
                // Youtube media.
                for (media in mediaList) {
                    if (media != null) {
                        imageItem = media?.file_url
                        if (media?.file_type == KIOMediaType.Video.value || media?.file_type == KIOMediaType.Vimeo.value || media?.file_type == KIOMediaType.Youtube.value) {
                            videoItem = media?.mobile_file_url
                        }
                    }
                }

                //No video url found
                if (videoItem.isNullOrEmpty()) {
                    if (!imageItem.isNullOrEmpty()) {
                        // Crops to fill the view, then rounds the corners with a 12 pixel radius.
                        val requestOptionsThumbnail = RequestOptions().transforms(CenterCrop(), RoundedCorners(12))
                        Glide.with(itemView.context).load(imageItem).apply(requestOptionsThumbnail).listener(object : RequestListener<Drawable> {

                            // Returning false lets Glide go on with its own failure handling after
                            // the button is hidden.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                                return false
                            }

                            // Returning true tells Glide the result is handled here, so the
                            // drawable is set on the thumbnail by this code and not by Glide.
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                resource?.let {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.new_video_thumbnail)?.setImageDrawable(it)
                                } ?: run {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                                }
                                return true
                            }
                        }).into(itemView.findViewById<ImageView>(R.id.new_video_thumbnail))
                        // The listener is set before the load finishes; if the load fails, the
                        // button is hidden and cannot be clicked.
                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.setOnClickListener {
                            // The viewer gets a one-element list and loads that image with Glide
                            // when shown.
                            val images = arrayListOf(imageItem)
                            StfalconImageViewer.Builder<String>(itemView.context, images) { view, image ->
                                Glide.with(view.context).load(image).into(view)
                            }.withHiddenStatusBar(false).show()
                        }

                    } else
                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                } else {
                    // videoItem is known to be non-empty here. The thumbnail is the image URL if
                    // there is one; otherwise it is the video URL with "/playlist.m3u8" replaced,
                    // so ".../clip/playlist.m3u8" becomes ".../clip/thumbnail.jpg".
                    val thumbnailLink = imageItem ?: videoItem.replace("/playlist.m3u8", "/thumbnail.jpg") //Get the video thumbnail

                    val requestOptionsThumbnail = RequestOptions().transforms(CenterCrop(), RoundedCorners(12))

                    // The link is passed through ApiHelperNew().getUrlWithHeaders before Glide
                    // loads it.
                    Glide.with(itemView.context).load(ApiHelperNew().getUrlWithHeaders(thumbnailLink)).apply(requestOptionsThumbnail).listener(object : RequestListener<Drawable> {
                        // On failure, both the button and the play icon are hidden, so no play
                        // control is left over an empty thumbnail.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?, model: Any?, target: Target<Drawable>?,
                            dataSource: DataSource?, isFirstResource: Boolean,
                        ): Boolean {
                            if (resource != null) {
                                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility = View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.new_video_thumbnail).setImageDrawable(resource)
                            } else {
                                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
                                itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility = View.GONE
                            }
                            return true
                        }

                    }).into(itemView.findViewById(R.id.new_video_thumbnail))


                    // A click plays videoItem with the context of the clicked view.
                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.setOnClickListener { view ->
                        videoItem?.let { AttachmentsHelper.playVideo(it, view.context) }
                    }

                }
            }
        }
    }


    //Making sure we are only updating new data to the array
    fun updateItems(newArray: ArrayList<KIOExercise>?) {
        // Clearing before adding makes the list exactly the new contents; a null argument leaves
        // it empty.
        array.clear()
        array.addAll(newArray ?: listOf())
        // Rebinds every row, which also reapplies the current searchText.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseViewHolder {
        // The view is not attached to the parent here, because RecyclerView attaches it itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_new, parent, false)
        return ExerciseViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int) {
        // The position indexes the filtered list, which matches getItemCount as long as searchText
        // and the array have not changed since the last notify.
        val object_ = filteredArray()[position]

        holder.bindNew(object_)

        holder.itemView.setOnClickListener {
            // The index reported is the first equal item in the unfiltered array, not the position
            // in the filtered list.
            onItemClick?.invoke(object_, array.indexOf(object_))
        }
    }

    /**
     * Filters the whole array again on each call.
     */
    override fun getItemCount(): Int = filteredArray().count()
    /**
     * Each position is its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
