package com.valterel.kahunas.uiUtils.player

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Full-screen player for the video whose address is in the extra "VideoURL". Playback starts at
 * once and the player is released when the screen closes.
 */
class PlayerActivity : AppCompatActivity() {
    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val surface = PlayerSurface(this)
        surface.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(surface)

        player = SimpleExoPlayer.Builder(this).build().also {
            surface.player = it
            it.setMediaItem(MediaItem.fromUri(intent.getStringExtra("VideoURL") ?: ""))
            it.playWhenReady = true
            it.prepare()
        }
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
