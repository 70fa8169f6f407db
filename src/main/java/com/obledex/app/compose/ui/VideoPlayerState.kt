/*
 * Holds one ExoPlayer and mirrors its playback state, timeline and device volume into Compose
 * snapshot state through a listener registered at construction, so composables that read these
 * properties recompose when they change. Playback is requested through playWhenReady, but the
 * player only plays while lifecycleState is Resumed, and both setters recompute that same gate.
 * setUrl builds a progressive media source on the IO dispatcher before loading it, and dispose
 * releases the player.
 */
package com.obledex.app.compose.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

@Stable
public class VideoPlayerState internal constructor(context: Context) {

    public var url: String? = null
        private set

    internal val player: ExoPlayer = ExoPlayer
        .Builder(context)
        .build()

    private val internalPlaybackState: MutableState<PlaybackState> = mutableStateOf(PlaybackState.Idle)
    public val playbackState: PlaybackState get() = internalPlaybackState.value

    private val timelineState: MutableState<Timeline?> = mutableStateOf(null)
    public val timeline: Timeline? get() = timelineState.value

    private val deviceVolumeState: MutableState<DeviceVolume> =
        mutableStateOf(
            value = DeviceVolume(
                volume = player.deviceVolume,
                muted = player.isDeviceMuted
            )
        )

    private val internalLifecycleState: MutableState<EloLifecycle.State> =
        mutableStateOf(EloLifecycle.State.Initialized)

    /**
     * Keeps the requested value apart from player.playWhenReady, which is also gated by lifecycle;
     * for example, setting true while the lifecycle is not Resumed leaves the player paused until
     * lifecycleState becomes Resumed.
     */
    private val playWhenReadyState = mutableStateOf(player.playWhenReady)
    public var playWhenReady: Boolean
        get() = playWhenReadyState.value
        set(value) {
            playWhenReadyState.value = value
            player.playWhenReady = value && internalLifecycleState.value == EloLifecycle.State.Resumed
        }

    init {
        // Starts paused and looping, so nothing plays until both the playWhenReady setter and the
        // lifecycle allow it.
        player.playWhenReady = false
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.addListener(object : Player.Listener {
            override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
                deviceVolumeState.value = DeviceVolume(volume = volume, muted = muted)
            }

            override fun onEvents(player: Player, events: Player.Events) {
            }

            // An empty timeline clears the state; otherwise the duration of the first window, with
            // shuffle off, is published.
            override fun onTimelineChanged(timeline: com.google.android.exoplayer2.Timeline, reason: Int) {
                if (timeline.isEmpty) {
                    timelineState.value = null
                    return
                }
                val window = timeline.getWindow(
                    timeline.getFirstWindowIndex(false),
                    com.google.android.exoplayer2.Timeline.Window()
                )
                timelineState.value = Timeline(duration = window.durationMs.milliseconds)
            }

            // Errors are only logged; playbackState is updated solely by onPlaybackStateChanged.
            override fun onPlayerError(error: PlaybackException) {
                Logger.warn(error) {
                    "onPlayerError: code=${error.errorCode} (${error.errorCodeName})"
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // STATE_ENDED and any value not listed here both map to Ended.
                internalPlaybackState.value = when (playbackState) {
                    Player.STATE_IDLE -> PlaybackState.Idle
                    Player.STATE_BUFFERING -> PlaybackState.Buffering
                    Player.STATE_READY -> PlaybackState.Ready
                    else -> PlaybackState.Ended
                }
            }
        })
    }

    internal var lifecycleState: EloLifecycle.State
        get() = internalLifecycleState.value
        set(value) {
            internalLifecycleState.value = value
            player.playWhenReady = playWhenReadyState.value && value == EloLifecycle.State.Resumed
        }

    public var repeatMode: RepeatMode
        get() = when (player.repeatMode) {
            Player.REPEAT_MODE_ALL -> RepeatMode.All
            else -> RepeatMode.Off
        }
        set(value) {
            player.repeatMode = when (value) {
                RepeatMode.Off -> Player.REPEAT_MODE_OFF
                RepeatMode.All -> Player.REPEAT_MODE_ALL
            }
        }

    /**
     * Read straight from the player rather than from snapshot state, so reading it does not
     * trigger recomposition and callers must poll.
     */
    public val duration: Duration get() = player.duration.milliseconds

    public val currentPosition: Duration get() = player.currentPosition.milliseconds

    public val deviceVolume: DeviceVolume get() = deviceVolumeState.value

    public fun seekTo(position: Duration) {
        // Truncates to whole milliseconds; for example, 2.7 ms seeks to 2 ms.
        player.seekTo(position.inWholeMilliseconds)
    }

    public suspend fun setUrl(url: String?, cacheKey: String? = null) {
        // Only the url is compared, so a call with the same url but a different cacheKey reloads
        // nothing.
        if (this.url == url) return

        // Set before the suspending build, so a repeated call with this url returns early even
        // while the first call is still running.
        this.url = url

        if (url == null) {
            player.clearMediaItems()
            return
        }

        // Only building the source runs on the IO dispatcher; setMediaSource and prepare run
        // afterwards on the caller's context.
        val mediaSource = withContext(Dispatchers.IO) {
            val mediaItem = MediaItem.Builder()
                .setUri(url)
                .setCustomCacheKey(cacheKey)
                .build()

            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)
        }

        player.setMediaSource(mediaSource)
        player.prepare()
    }

    /**
     * Frees the player's resources; the player must not be used after this.
     */
    internal fun dispose() {
        player.release()
    }
}
