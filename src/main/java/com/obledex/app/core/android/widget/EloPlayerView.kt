/*
 * Plays a looping video from url without on-screen controls. Each url change releases the current
 * player and, for a non-null url, builds and prepares a new SimpleExoPlayer. onReady reports
 * readiness with a null receiver, or an error with the PlaybackException as receiver.
 * playWhenReady is kept here and copied into each new player.
 */
package com.obledex.app.core.android.widget

import android.content.Context

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class EloPlayerView(context: Context) : PlayerView(context) {
    /**
     * Can fire more than once, because every return to STATE_READY invokes it again, for example
     * after buffering.
     */
    var onReady: (Throwable?.() -> Unit)? = null

    var url: String? = null
        set(value) {
            if (field == value) return
            field = value

            updatePlayer(value)
        }

    /**
     * Shared by every player created here, with a user agent built from the context and the fixed
     * name.
     */
    private val dataSourceFactory: DefaultDataSourceFactory =
        DefaultDataSourceFactory(context, Util.getUserAgent(context, "elo"))

    var playWhenReady: Boolean = true
        set(value) {
            if (field == value) return
            field = value

            player?.playWhenReady = value
        }

    init {
        useController = false
    }

    private fun updatePlayer(url: String?) {
        // Releasing before replacing means at most one player exists; a null url leaves the view
        // with none.
        player?.release()
        player = null

        if (url == null) return

        val player = SimpleExoPlayer.Builder(context).build().apply {
            playWhenReady = this@EloPlayerView.playWhenReady
            // REPEAT_MODE_ALL restarts the single item when it ends, so playback loops.
            repeatMode = Player.REPEAT_MODE_ALL
            addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    onReady?.invoke(error)
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_READY -> onReady?.invoke(null)
                    }
                }
            })
        }

        this.player = player

        val mediaItem = MediaItem.fromUri(url)
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mediaItem)
        player.setMediaSource(mediaSource)
        // prepare() starts loading. If playWhenReady is true, playback begins once the player is
        // ready.
        player.prepare()
    }
}
