package com.valterel.kahunas.start

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File

/**
 * The device's microphone, for the runner and the tests (registered in robolectric.properties).
 * Robolectric's MediaRecorder writes nothing: here a recording started and stopped leaves a short
 * voice note (a copy of examples/voice-note.m4a) at the path the app gave.
 */
@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {

    @Implementation
    override fun stop() {
        val recording = state == STATE_RECORDING
        super.stop()
        if (recording) outputPath?.let { File("examples/voice-note.m4a").copyTo(File(it), overwrite = true) }
    }
}
