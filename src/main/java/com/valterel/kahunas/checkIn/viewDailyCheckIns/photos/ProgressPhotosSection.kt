/*
 * Shows one date's group of progress photos as a section of a sectioned RecyclerView. It has a
 * header with the first photo's date and one tile per photo, each with a checkbox for choosing
 * photos to compare. Selection mode and clearing are read from ProgressPhotosProvider flags at
 * bind time, and checkbox changes go to the callback. Tapping a photo builds a fresh overlay and
 * then a full-screen viewer over the same list. A successful delete from the overlay removes the
 * photo from that list and reports through onDeleteAction whether the section is now empty.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.mediaPicker.helper.toUri
import com.valterel.kahunas.supportingFiles.model.KIOProgressPhotosSubList
import com.valterel.kahunas.supportingFiles.model.KIOProgressPhotosSubListItem
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.stfalcon.imageviewer.StfalconImageViewer
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class ProgressPhotosSection(private val photosList: KIOProgressPhotosSubList, private val callback: ProgressPhotosComparisonListener) : Section(
    SectionParameters.builder()
    .itemResourceId(R.layout.item_photo)
    .headerResourceId(R.layout.date_header_item)
    .build()) {
    /**
     * Called after a successful delete with this section and true when no photos remain, false
     * otherwise. While it is null a delete still removes the photo, but nothing outside learns of
     * it.
     */
    var onDeleteAction: ((Section, Boolean) -> Unit)? = null

    /**
     * The section adapter asks for this many item rows, so it must track photosList after
     * removals.
     */
    override fun getContentItemsTotal(): Int {
        return photosList.count()
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        return ProgressPhotosViewHolder(view!!)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        (holder as ProgressPhotosViewHolder).bind(photosList[position].photo)

        // The flags are shared across all sections, so a change shows only once rows are rebound.
        if (ProgressPhotosProvider.isSelectionMode) {
            holder.itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.GONE
        }

        // This runs before the new listener below is attached.
        if (ProgressPhotosProvider.clearSelection) {
            holder.itemView.findViewById<CheckBox>(R.id.check_box).isChecked = false
        }

        // When no accent color is available, the checkbox keeps the tint from its layout.
        KIOThemeManager.shared.accentColor()?.toInt()?.let {
            holder.itemView.findViewById<CheckBox>(R.id.check_box).buttonTintList = ColorStateList.valueOf(
                it
            )
        }

        // The listener is replaced on every bind and reads photosList at click time. Checking a box
        // reports the photo to the callback, unchecking takes it back.
        holder.itemView.findViewById<CheckBox>(R.id.check_box).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The position is the one captured at bind time.
                addItemToList(photosList[position].photo)
            } else {
                callback.onPhotoDeselectedForComparison(photosList[position].photo)
            }
        }

        // The overlay must exist before the viewer is built, because the viewer takes the overlay
        // at build time.
        holder.itemView.findViewById<ImageView>(R.id.image_view).setOnClickListener {

            setupOverlay(holder.itemView.context, photosList[position])

            setupViewer(holder.itemView.context, position)
        }
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder {
        return ProgressPhotosHeaderHolder(view!!)
    }

    /**
     * An empty list gives an empty header date rather than an out-of-range read.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val header = holder as ProgressPhotosHeaderHolder

        val date = photosList.getOrNull(0)?.date ?: ""

        header.bind(date)
    }

    private fun addItemToList(imageUrl: String) {
        callback.onPhotoSelectedForComparison(imageUrl)
    }

    /**
     * Both fields hold only the most recent overlay and viewer. Each tap replaces them, and the
     * delete and close handlers dismiss whichever viewer is current.
     */
    private var overlay: ProgressPhotoOverlay? = null
    private var viewer: StfalconImageViewer<KIOProgressPhotosSubListItem>? = null

    /**
     * The viewer pages through the whole photosList, starting at the tapped photo. Each page loads
     * through Glide from the URL that ApiHelper builds for that photo.
     */
    private fun setupViewer(context: Context, position: Int) {
        viewer = StfalconImageViewer.Builder<KIOProgressPhotosSubListItem>(
            context, photosList
        ) { imageView, image ->
            Glide.with(imageView.context).load(ApiHelper().getUrlWithHeaders(image.photo))
                .into(imageView)
        }.withStartPosition(position).withHiddenStatusBar(false).withOverlayView(overlay)
            // The overlay's buttons follow the photo paged to.
            .withImageChangeListener { overlay?.update(photosList[it]) }.build()
        viewer?.show()

    }

    /**
     * Each call creates a new overlay filled from the tapped photo, so handlers from an earlier
     * tap are not reused.
     */
    private fun setupOverlay(context: Context, photo: KIOProgressPhotosSubListItem) {
        overlay = ProgressPhotoOverlay(context)
        overlay?.update(photo)

        // The confirmation appears only when the context resolves to an activity; otherwise the
        // tap does nothing.
        overlay?.onSaveClick = { photo ->
            with(Extensions) {
                val activity = context.getActivity()
                if (activity != null) {
                    activity.showAlert(
                        title = "Save Photo",
                        message = "Save this photo to your device?",
                        positiveButtonTitle = "Save Photo",
                        positiveAction = { dialog , _ ->
                            AttachmentsHelper.savePhoto(context, photo.photo)
                            dialog.dismiss()
                        },
                        negativeButtonTitle = "Cancel",
                        negativeAction = { dialog , _ ->
                            dialog.dismiss()
                        }
                    )
                }
            }
        }

        // The image id sent is the last path segment of the photo URL, so ".../photos/123" sends
        // "123", together with the photo's type and checkin_id.
        overlay?.onDeleteClick = { photo ->
            with(Extensions) {
                val activity = context.getActivity()
                if (activity != null) {
                    activity.showAlert(
                        title = "Delete Photo",
                        message = "Do you want to delete this photo?",
                        positiveButtonTitle = "Delete Photo",
                        positiveAction = {dialog , _ ->
                            ApiClient.deleteImage(imageId = photo.photo.toUri().lastPathSegment, type = photo.type, templateId = photo.checkin_id, object : ApiHelper.ApiRequestCallback {
                                override fun onResponse(response: ApiResponse?) {
                                    // The photo is removed before onDeleteAction runs, so the
                                    // count checked below already excludes it. For example,
                                    // deleting the only photo leaves 0 and reports true.
                                    photosList.remove(photo)

                                    //Remove section if empty
                                    if (photosList.count() == 0) {
                                        onDeleteAction?.invoke(this@ProgressPhotosSection, true)
                                    } else {
                                        onDeleteAction?.invoke(this@ProgressPhotosSection, false)
                                    }

                                    // The viewer is dismissed because the list it pages over has
                                    // just shrunk.
                                    viewer?.dismiss()
                                }

                                // On failure the list is left unchanged and the error is shown
                                // only when an activity can be found.
                                override fun onFailure(code: Int?, error: String?, response: ApiResponse?) {
                                    val activity = context.getActivity()
                                    if (activity != null) {
                                        Extensions.showFailureMessage(activity = activity, error)
                                    }
                                }

                            })

                            dialog.dismiss()
                        },
                        negativeButtonTitle = "Cancel",
                        negativeAction = {dialog , _ ->
                            dialog.dismiss()
                        }
                    )
                }
            }
        }

        // Close only dismisses the viewer and keeps the overlay reference until the next tap
        // replaces it.
        overlay?.onCloseClick = {
            viewer?.dismiss()
        }
    }


}
