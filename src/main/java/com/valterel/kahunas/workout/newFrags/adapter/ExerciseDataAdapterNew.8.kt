package com.valterel.kahunas.workout.newFrags.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import at.blogc.android.views.ExpandableTextView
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
import com.valterel.kahunas.supportingFiles.CustomDurationPicker
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.newModels.KIOMediaType
import com.valterel.kahunas.supportingFiles.newModels.KIOSingleExerciseType
import com.valterel.kahunas.supportingFiles.newModels.Media
import com.valterel.kahunas.supportingFiles.newModels.WorkoutExercise
import com.stfalcon.imageviewer.StfalconImageViewer

class ExerciseDataAdapterNew :
    RecyclerView.Adapter<ExerciseDataAdapterNew.ExerciseDataViewHolder>() {
    private var list: ArrayList<WorkoutExercise>? = null
    private var total: Double = 0.0
    private var count: Int = 0
    private var repsLongTextCallback: ((text: String?, rep: String?) -> Unit)? = null

    /**
     * Each setter shows its row with the value when one is present and sets it to GONE otherwise.
     * This means a recycled holder never keeps the visibility left by an earlier exercise.
     */
    class ExerciseDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setSets(sets: String?) {
            // A sets value of "0" is treated like a missing one and hides the row.
            if (!sets.isNullOrEmpty() && sets != "0") {
                itemView.findViewById<LinearLayout>(R.id.exercise_sets_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.sets_text_view_second_new)?.text = sets
            } else {
                itemView.findViewById<LinearLayout>(R.id.exercise_sets_view_new)?.visibility = View.GONE
            }
        }

        fun setReps(reps: String?, repsLongTextCallback: ((text: String?, rep: String?) -> Unit)?) {
            if (!reps.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.reps_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.reps_text_view_second_new)?.text = reps
                itemView.findViewById<LinearLayout>(R.id.reps_view_new)?.setOnClickListener {
                    if (repsLongTextCallback != null) {
                        // Passes the text as laid out in the view together with the raw reps
                        // string.
                        itemView.findViewById<TextView>(R.id.reps_text_view_second_new)?.layout?.text.let {
                            repsLongTextCallback.invoke(it.toString(), reps)
                        }
                    }
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.reps_view_new)?.visibility = View.GONE
            }
        }

        fun setRest(restPeriod: Long?) {
            if (restPeriod != null) {
                itemView.findViewById<LinearLayout>(R.id.rest_view_new)?.visibility = View.VISIBLE
                // A zero rest is shown literally as "0 sec" instead of going through
                // Extensions.getMinsAndSecs.
                if (restPeriod.toInt() == 0) itemView.findViewById<TextView>(R.id.rest_text_view_second_new)?.text =
                    "0 sec"
                else itemView.findViewById<TextView>(R.id.rest_text_view_second_new)?.text =
                    Extensions.getMinsAndSecs(restPeriod)
            } else {
                itemView.findViewById<LinearLayout>(R.id.rest_view_new)?.visibility = View.GONE
            }
        }

        fun setRir(rir: String?) {
            if (!rir.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.rir_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.rir_text_view_second_new)?.text = rir
            } else {
                itemView.findViewById<LinearLayout>(R.id.rir_view_new)?.visibility = View.GONE
            }
        }

        fun setRpe(rpe: String?) {
            if (!rpe.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.rpe_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.rpe_text_view_second_new)?.text = rpe
            } else {
                itemView.findViewById<LinearLayout>(R.id.rpe_view_new)?.visibility = View.GONE
            }
        }

        fun setIntensity(intensity: String?) {
            if (!intensity.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.intensity_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.intensity_text_view_second_new)?.text = intensity
            } else {
                itemView.findViewById<LinearLayout>(R.id.intensity_view_new)?.visibility = View.GONE
            }
        }

        fun setTempo(tempo: String?) {
            if (!tempo.isNullOrEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.tempo_view_new)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tempo_text_view_second_new)?.text = tempo
            } else {
                itemView.findViewById<LinearLayout>(R.id.tempo_view_new)?.visibility = View.GONE
            }
        }

        fun setHeartRate(heartRate: String?) {
            if (!heartRate.isNullOrEmpty()) {
                // A heart rate of "0" counts as absent and hides the row.
                if (heartRate == "0") itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new)?.visibility =
                    View.GONE
                else {
                    itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.heart_rate_text_view_second_new)?.text = heartRate
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.heart_rate_view_new)?.visibility = View.GONE
            }
        }

        /**
         * A video takes precedence over an image. The play overlay is only shown in the video
         * branch, and the button stays hidden until Glide delivers a drawable.
         */
        private fun setMedia(mediaList: List<Media?>?) {
            if (mediaList.isNullOrEmpty()) {
                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility = View.GONE
            } else {
                var image: String? = null
                var video: String? = null
                // Every non-null item overwrites image, so image ends as the file_url of the last
                // non-null item, even a video item. video is taken from the last item whose type
                // is video, Vimeo or YouTube.
                mediaList.forEach {
                    if (it != null) {
                        image = it.file_url
                        if (it.file_type == KIOMediaType.Video.value
                            || it.file_type == KIOMediaType.Vimeo.value
                            || it.file_type == KIOMediaType.Youtube.value
                        ) video = it.mobile_file_url
                    }
                }

                if (!video.isNullOrEmpty()) {
                    // Without an image, use the thumbnail that sits next to the video playlist
                    val url = image ?: video?.replace("/playlist.m3u8", "/thumbnail.jpg")

                    // CenterCrop runs before RoundedCorners, so the 12 px corners are cut on the
                    // already-cropped bitmap.
                    val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(12))
                    Glide.with(itemView.context)
                        .load(ApiHelperNew().getUrlWithHeaders(url))
                        .apply(options)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                    View.GONE
                                itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility =
                                    View.GONE
                                // Returning false lets Glide carry on with its own failure
                                // handling on the target after the button is hidden.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // A null drawable is handled like a failure and keeps the button
                                // hidden.
                                resource?.let {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                        View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility =
                                        View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.new_video_thumbnail)
                                        .setImageDrawable(it)
                                } ?: run {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                        View.GONE
                                    itemView.findViewById<ImageView>(R.id.new_video_play_button)?.visibility =
                                        View.GONE
                                }
                                return true
                            }
                        }).into(itemView.findViewById(R.id.new_video_thumbnail))

                    // A tap plays the last video URL found in the list.
                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.setOnClickListener { button ->
                        video?.let {
                            AttachmentsHelper.playVideo(
                                it,
                                button.context
                            )
                        }
                    }
                } else {
                    if (!image.isNullOrEmpty()) {
                        val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(12))
                        Glide.with(itemView.context)
                            .load(image)
                            .apply(options)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                        View.GONE
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    resource?.let {
                                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                            View.VISIBLE
                                        itemView.findViewById<ImageView>(R.id.new_video_thumbnail)
                                            ?.setImageDrawable(it)
                                    } ?: run {
                                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                                            View.GONE
                                    }

                                    return true
                                }
                            }).into(itemView.findViewById(R.id.new_video_thumbnail))

                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.setOnClickListener {
                            // Opens the single image full screen, leaving the status bar visible.
                            StfalconImageViewer.Builder(
                                itemView.context,
                                arrayListOf(image)
                            ) { view, image ->
                                Glide.with(view.context).load(image).into(view)
                            }.withHiddenStatusBar(false).show()
                        }
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.new_video_button)?.visibility =
                            View.GONE
                    }
                }
            }
        }


        private fun showTimerPicker(
            item: WorkoutExercise,
            view: EditText,
            loggedSet: Any,
            type: KIOSingleExerciseType
        ) {
            val picker = CustomDurationPicker(view.context)

            // The hint is read as "H:M:S". For example, "01:30:05" starts the picker at 1 h 30 m 5
            // s. With fewer parts, such as "5:30", the missing index throws after hours and
            // minutes are set, so the picker opens at 5 h 30 m 0 s.
            val currentValue = view.hint.toString()
            var pickerHours = 0
            var pickerMinutes = 0
            var pickerSeconds = 0
            if (currentValue.isNotEmpty()) {
                try {
                    val split = currentValue.split(":")
                    pickerHours = Integer.parseInt(split[0])
                    pickerMinutes = Integer.parseInt(split[1])
                    pickerSeconds = Integer.parseInt(split[2])
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val listener = TimerValueHandler(
                view,
                item,
                type,
                loggedSet
            )
            picker.setOnNewTimerValue(listener)
            picker.setSelectedValues(
                pickerHours,
                pickerMinutes,
                pickerSeconds
            )
            picker.show()
        }

        private fun setNotes(notes: String?, isLoggable: Boolean?) {
            val view = itemView.findViewById<LinearLayout>(R.id.notes_view)
            if (!notes.isNullOrEmpty()) {
                // The container is only made visible for loggable exercises. Otherwise its
                // visibility is not changed here.
                if (isLoggable == true) {
                    itemView.findViewById<ConstraintLayout>(R.id.notes_bw_container)?.visibility =
                        View.VISIBLE
                }
                view?.visibility = View.VISIBLE
                val expandableTextView = itemView.findViewById<ExpandableTextView>(R.id.notes_text_view)
                expandableTextView.setAnimationDuration(500L)
                expandableTextView.setInterpolator(OvershootInterpolator())
                val btn = itemView.findViewById<ImageButton>(R.id.notes_btn)
                btn.setOnClickListener {
                    if (expandableTextView.isExpanded) {
                        btn.animate().rotation(0f).start()
                        expandableTextView.collapse()
                    } else {
                        btn.animate().rotation(180f).start()
                        expandableTextView.expand()
                    }
                }
                expandableTextView.text = notes
                // Posting waits for layout, so lineCount reflects the new text rather than the
                // previous or unmeasured state.
                expandableTextView.post {
                    // The toggle button only appears when the notes run past the collapsed
                    // maxLines. Short notes get no button.
                    if (expandableTextView.lineCount > expandableTextView.maxLines) {
                        btn.visibility = View.VISIBLE
                    } else {
                        btn.visibility = View.GONE
                    }
                }
            } else {
                view?.visibility = View.GONE
            }
        }

    }
}
