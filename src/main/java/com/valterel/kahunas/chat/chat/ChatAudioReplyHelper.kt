/*
 * Drives one MediaRecorder for voice replies. hasPermissions must pass before newAudioReply, which
 * drops any earlier file and records AAC audio into an MPEG-4 file named by the current time.
 * stopRecording ends and releases the recorder, and deleteRecording removes the file.
 */
package com.valterel.kahunas.chat.chat

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import java.io.File

/** Records a voice note into the cache folder; recordingPath is the file while there is one. */
class ChatAudioReplyHelper(private val controller: ChatFragment, presenter: ChatPresenter?) {

    var recordingPath: String? = null
    private var recorder: MediaRecorder? = null

    // Asks for the microphone when it isn't allowed yet.
    fun hasPermissions(): Boolean {
        val context = controller.context ?: return false
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) return true
        // Returns false even when the request is shown; the answer arrives through the fragment's
        // permission callback with request code 0.
        controller.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 0)
        return false
    }

    fun newAudioReply() {
        val context = controller.context ?: return
        deleteRecording()
        val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        try {
            // The setters run in the order MediaRecorder requires: source, output format, encoder,
            // file, then prepare and start.
            recorder = MediaRecorder(context).apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.path)
                prepare()
                start()
            }
            // Set only once recording has started, so a failed start leaves it null.
            recordingPath = file.path
        } catch (e: Exception) {
            e.printStackTrace()
            // Releases whatever part of the recorder was set up.
            stopRecording()
        }
    }

    fun stopRecording() {
        try {
            recorder?.stop()
        } catch (e: Exception) {
            // Stopped too soon after the start: nothing was recorded.
            deleteRecording()
        }
        // Release runs whether or not stop succeeded.
        recorder?.release()
        recorder = null
    }

    fun deleteRecording() {
        recordingPath?.let { File(it).delete() }
        recordingPath = null
    }
}
