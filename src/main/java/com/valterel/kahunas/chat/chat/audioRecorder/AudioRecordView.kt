/*
 * Turns raw touch events on one button into a recording lifecycle reported through
 * RecordingListener. A press schedules the start after the system long-press timeout, and a
 * release before then counts as a plain click. Once recording, move events compare the finger's
 * travel with a density-scaled threshold. Leftward travel cancels; upward travel locks. The flags
 * recording, locked and sentOnDown are shared by the touch handler, the delayed runnable and
 * finish, and finish resets them before choosing the completed or canceled callback.
 */
package com.valterel.kahunas.chat.chat.audioRecorder

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valterel.kahunas.R

/**
 * The voice-note button: hold it to record, release to send; slide left to cancel, or up to lock
 * (recording goes on hands-free until the button, now Send, is tapped). A short tap records nothing.
 */
class AudioRecordView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface RecordingListener {
        fun onRecordButtonClick()
        fun canStartRecording(): Boolean
        fun onRecordingStarted()
        fun onRecordingLocked()
        fun onRecordingCompleted()
        fun onRecordingCanceled()
    }

    private var listener: RecordingListener? = null
    private val stateText = TextView(context)
    private val recordButton = Button(context)
    private var recording = false
    private var locked = false
    /**
     * Set when a down lands while locked. That down has already sent the recording, so the
     * matching up must do nothing more.
     */
    private var sentOnDown = false
    private var downX = 0f
    private var downY = 0f
    /**
     * Sets the slide threshold at 80 dp in pixels. For example, at density 2.75 the finger must
     * travel more than 220 px left or up.
     */
    private val slide = 80 * resources.displayMetrics.density

    /**
     * Runs only if no up or cancel has removed it first. If the listener refuses, recording stays
     * false, so the later up is reported as a click.
     */
    private val startRecording = Runnable {
        if (listener?.canStartRecording() == true) {
            recording = true
            stateText.setText(R.string.chat_recording)
            stateText.visibility = VISIBLE
            listener?.onRecordingStarted()
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        stateText.setTextColor(ContextCompat.getColor(context, R.color.chat_recording))
        stateText.visibility = GONE
        // While locked, tapping the status text cancels the recording instead of sending it.
        stateText.setOnClickListener { if (locked) finish(false) }
        recordButton.setText(R.string.chat_record)
        addView(stateText)
        addView(recordButton)
        recordButton.setOnTouchListener { _, event ->
            onTouch(event)
            // Returning true consumes the whole gesture. Move and up events keep arriving here,
            // and the Button's own click handling never runs.
            true
        }
    }

    fun setRecordingListener(listener: RecordingListener) {
        this.listener = listener
    }

    private fun onTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Read before finish clears locked, so the up of this same gesture can still tell
                // that the down sent the recording.
                sentOnDown = locked
                if (locked) return finish(true)
                downX = event.rawX
                downY = event.rawY
                postDelayed(startRecording, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_MOVE -> if (recording && !locked) {
                // rawX and rawY are screen coordinates, so the test still works when the finger
                // leaves the button. Left is checked first, so a diagonal move past both
                // thresholds cancels.
                if (downX - event.rawX > slide) {
                    finish(false)
                } else if (downY - event.rawY > slide) {
                    locked = true
                    stateText.setText(R.string.chat_recording_locked)
                    recordButton.setText(R.string.chat_send)
                    listener?.onRecordingLocked()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Drops a pending start, so a release before the timeout never begins recording.
                removeCallbacks(startRecording)
                when {
                    // When locked, lifting the finger leaves the recording running; with
                    // sentOnDown, the down already sent it.
                    sentOnDown || locked -> {}
                    // A system cancel ends an active recording without sending it.
                    recording -> finish(event.actionMasked == MotionEvent.ACTION_UP)
                    event.actionMasked == MotionEvent.ACTION_UP -> listener?.onRecordButtonClick()
                }
            }
        }
    }

    /**
     * Shared by release, slide-left cancel, the status-text tap and the Send tap while locked. It
     * restores the idle UI before the listener hears the outcome.
     */
    private fun finish(send: Boolean) {
        recording = false
        locked = false
        stateText.visibility = GONE
        recordButton.setText(R.string.chat_record)
        if (send) listener?.onRecordingCompleted() else listener?.onRecordingCanceled()
    }
}
