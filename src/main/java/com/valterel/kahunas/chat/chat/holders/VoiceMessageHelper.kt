/*
 * Plays voice messages from URLs through one MediaPlayer kept in the companion object, so every
 * helper instance shares the player, the URL it holds and the chosen speed. Tapping the URL
 * already loaded toggles pause and resume, while a different URL releases the old player and
 * prepares a new one asynchronously, starting it once ready. Completion and errors release the
 * player, so the next tap always starts afresh.
 */
package com.valterel.kahunas.chat.chat.holders

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams

class VoiceMessageHelper() {

    private fun formatDuration(duration:Int) : String {
        val mins = duration / 60
        val seconds = duration % 60
        return String.format("%02d:%02d", mins, seconds)
    }
    companion object{
        var mediaPlayer: MediaPlayer? = null
        var currentItem: String? = null
        /**
         * Survives across players, so a newly started message plays at the last chosen speed.
         */
        var selectedSpeed: Float = 1f

        /**
         * Exact float match: only 2, 1.5 and 0.75 get their own label; any other value, such as
         * 1.25, reads as 1x.
         */
        fun getSpeedTitle() : String {
            return when (selectedSpeed) {
                2f -> "2x"
                1.5f -> "1.5x"
                .75f -> "0.75x"
                else -> "1x"
            }
        }

        fun releasePlayer() {
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
            currentItem = null
        }
    }

    fun playAudioPressed(audioUrl:String) {
        try {
            if (currentItem == audioUrl) {
                // If the same URL is clicked, toggle play/pause
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.pause()
                } else {
                    // Resume applies the current shared speed before starting.
                    val params = PlaybackParams().setSpeed(selectedSpeed)
                    mediaPlayer?.setPlaybackParams(params)
                    mediaPlayer?.start()
                }
            } else {
                // If a new URL is clicked, release the current player and start a new one
                releasePlayer()
                currentItem = audioUrl
                mediaPlayer = MediaPlayer()
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()

                mediaPlayer?.setAudioAttributes(audioAttributes)
                mediaPlayer?.setDataSource(currentItem)
                mediaPlayer?.setOnCompletionListener {
                    // Reset the player and currentItem when playback completes
                    releasePlayer()
                }

                mediaPlayer?.setOnPreparedListener {
                    val params = PlaybackParams().setSpeed(selectedSpeed)
                    mediaPlayer?.setPlaybackParams(params)
                    mediaPlayer?.start()
                }

                // Prepared off the main thread; the listener above starts the playback.
                mediaPlayer?.prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A player that failed is let go, so the next tap starts afresh.
            releasePlayer()
        }
    }
    fun getPositionString() : String {
        // Remaining time in whole seconds: duration 90000 ms at position 30000 ms gives 90 minus
        // 30, shown as 01:00; with no player both are 0, giving 00:00.
        val totalDuration = (mediaPlayer?.duration ?: 0) / 1000
        return "\u2013 ${formatDuration(totalDuration -( (mediaPlayer?.currentPosition ?: 0) / 1000))}"
    }

    /**
     * Stores the speed for later plays and, if a player exists, applies it to that player at once.
     */
    fun setSpeed(speed: Float) {
        selectedSpeed = speed

        val params = PlaybackParams().setSpeed(selectedSpeed)
        mediaPlayer?.setPlaybackParams(params)
    }

}
