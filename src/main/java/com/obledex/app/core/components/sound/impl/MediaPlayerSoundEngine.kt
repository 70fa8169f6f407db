/*
 * Plays sound streams by lending a fixed pool of ExoPlayer instances to registered streams and
 * taking them back on pause, stop, unload or completion. Public SoundEngine calls only enqueue
 * events, and mapEventToState handles them on the bloc's Main dispatcher, so the stream map, the
 * two player lists and the volume fields are only changed from there and from player callbacks. A
 * stream holds a player only while it is audible and both it and the engine are unpaused. When no
 * idle player is left, requestPlayer takes one from another stream by priority. Volume combines
 * per-stream, music or effect, and a mute flag read from the system music stream.
 */
package com.obledex.app.core.components.sound.impl

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.math.MathUtils
import com.obledex.app.core.Settings
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.components.sound.SoundEngine
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ln
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The engine starts paused, so nothing plays until resume() is handled.
 */
class MediaPlayerSoundEngine(
    private val logarithmicVolume: Boolean = true,
    private val eloConfig: EloBuildConfig,
    private val settings: Settings,
    private val context: Context
) : AnyBloc<MediaPlayerSoundEngineState>(
    MediaPlayerSoundEngineState.Loading,
    Dispatchers.Main
), SoundEngine {
    private val logger: Logger = EloLogger(LogLevel.Info)
    /**
     * Players currently lent to a stream. Together with mediaPlayerPool it should hold every built
     * player exactly once, and recyclePlayer moves a player from here back to the pool.
     */
    private val playersInUse = mutableListOf<ExoPlayer>()
    /**
     * Keyed by the id createStream already returned to the caller, so a lookup may find nothing if
     * the stream was dropped, stopped or completed.
     */
    private val streams: HashMap<Int, Stream> = HashMap()
    /**
     * Atomic because createStream hands out ids at call time, possibly off the Main thread, before
     * the event is handled; ids start at 1.
     */
    private val nextStreamId = AtomicInteger(1)
    private var maxAudioStreams: Int
    /**
     * Only ever 0 or 1, a mute flag derived from whether the system music stream volume is zero.
     */
    private var globalVolume: Float = 1f
    private var musicVolume: Float
    private var effectVolume: Float
    private val dataSourceFactory = DefaultDataSource.Factory(context)
    private val mediaSourceFactory: ProgressiveMediaSource.Factory = ProgressiveMediaSource.Factory(dataSourceFactory)
    /**
     * Engine-wide pause, separate from each stream's own paused flag; both must be false for a
     * stream to get a player.
     */
    private var paused = true
    private val mediaPlayerPool: MutableList<ExoPlayer>
    private val audioManager: AudioManager

    init {
        // Defaults to 4 players when the setting is absent; 0 makes CreateStream drop every new
        // stream.
        maxAudioStreams = settings.getInt("max_audio_streams", 4)
        globalVolume = 1f
        musicVolume = settings.musicVolume
        effectVolume = settings.effectVolume
        paused = true
        logger.debug { "init: maxStreams=$maxAudioStreams" }
        // The pool is filled up front, so a new stream never builds a player.
        mediaPlayerPool = mutableListOf<ExoPlayer>().apply {
            repeat(maxAudioStreams) {
                add(buildPlayer())
            }
        }
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // For example, a system music volume of 7 gives 1f and 0 gives 0f; the actual level is not
        // used.
        globalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).let { volume ->
            if (volume == 0) 0f else 1f
        }
        // The observer registered in onStart reads audioManager, so it has to be assigned before
        // this call.
        start()
    }

    override fun onStart() {
        // Settings changes are turned into bloc events instead of being applied here, so volume
        // fields change only inside mapEventToState.
        coroutineScope.launch {
            settings.events.filterIsInstance<Settings.Event.VolumeChanged>().collect {
                add(
                    MediaPlayerSoundEngineEvent.VolumeChanged(
                        it.musicVolume,
                        it.effectVolume
                    )
                )
            }
        }
        coroutineScope.launch {
            settings.events.filterIsInstance<Settings.Event.MaxAudioStreamsChanged>().collect {
                add(MediaPlayerSoundEngineEvent.MaxAudioStreamsChanged(it.maxAudioStreams))
            }
        }
        // Fires on any change under the system settings URI, including descendants, and re-reads
        // only whether music is muted; repeated values are dropped by the equality check in
        // GlobalVolumeChanged.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                var soundVolume = 1f
                if (volume == 0) {
                    soundVolume = 0f
                }
                add(MediaPlayerSoundEngineEvent.GlobalVolumeChanged(soundVolume))
            }
        }
        context.contentResolver.registerContentObserver(
            android.provider.Settings.System.CONTENT_URI,
            true,
            observer
        )
    }

    override fun mapEventToState(event: Any): Flow<MediaPlayerSoundEngineState> {
        return when (event) {
            is MediaPlayerSoundEngineEvent.GlobalVolumeChanged -> flow {
                // Skipping unchanged values avoids touching every active player on each unrelated
                // system settings change.
                if (globalVolume == event.globalVolume) {
                    return@flow
                }
                logger.debug { "onGlobalVolumeChanged: ${event.globalVolume}" }
                globalVolume = event.globalVolume
                // Only streams holding a player are updated; the others get the new volume when
                // resumeStream computes it.
                streams.values.forEach { stream ->
                    stream.mediaPlayer?.let {
                        setVolume(it, stream.adjustedVolumeOf(globalVolume, musicVolume, effectVolume))
                    }
                }
            }

            is MediaPlayerSoundEngineEvent.VolumeChanged -> flow {
                if (musicVolume == event.musicVolume && effectVolume == event.effectVolume) {
                    return@flow
                }
                logger.debug { "onVolumeChanged: musicVolume=${event.musicVolume}, effectVolume=${event.effectVolume}" }
                musicVolume = event.musicVolume
                effectVolume = event.effectVolume
                streams.values.forEach { stream ->
                    stream.mediaPlayer?.let {
                        setVolume(it, stream.adjustedVolumeOf(globalVolume, musicVolume, effectVolume))
                    }
                }
            }

            is MediaPlayerSoundEngineEvent.MaxAudioStreamsChanged -> flow {
                if (maxAudioStreams == event.maxAudioStreams) {
                    return@flow
                }
                logger.debug { "setting maxStreams to ${event.maxAudioStreams}" }
                maxAudioStreams = event.maxAudioStreams
                // pauseInternal returns every lent player to the pool, so resizing the pool below
                // also covers players that streams were using. Resuming afterwards restores the
                // engine's earlier state.
                val wasPaused = paused
                pauseInternal()
                // Removes from the front. For example, going from 4 to 2 releases the first two
                // pooled players.
                while (mediaPlayerPool.size > event.maxAudioStreams) {
                    val mediaPlayer = mediaPlayerPool.removeAt(0)
                    mediaPlayer.release()
                }
                while (mediaPlayerPool.size < event.maxAudioStreams) {
                    mediaPlayerPool.add(buildPlayer())
                }
                if (!wasPaused) {
                    resumeInternal()
                }
            }

            is MediaPlayerSoundEngineEvent.ResumeStream -> flow {
                // Clears the stream's own flag even while the engine is paused; resumeInternal
                // later starts every stream whose flag is clear.
                val filteredStreams = streams.filterValues { it.tag == event.tag }
                filteredStreams.values.forEach { stream ->
                    if (stream.paused) {
                        stream.paused = false
                        if (!paused) {
                            resumeStream(stream)
                        }
                    }
                }
            }

            is MediaPlayerSoundEngineEvent.PauseStream -> flow {
                val filteredStreams = streams.filterValues { it.tag == event.tag }
                filteredStreams.values.forEach { stream ->
                    if (!stream.paused) {
                        stream.paused = true
                        // pauseStream saves the position, so a later resume seeks back to it.
                        pauseStream(stream)
                    }
                }
            }

            is MediaPlayerSoundEngineEvent.ResumeStreams -> flow {
                event.ids.forEach { streamId ->
                    val stream = streams[streamId]
                    // Unknown ids are ignored, for example streams that already completed or were
                    // stopped.
                    if (stream != null && stream.paused) {
                        stream.paused = false
                        if (!paused) {
                            resumeStream(stream)
                        }
                    }
                }
            }

            is MediaPlayerSoundEngineEvent.PauseStreams -> flow {
                event.ids.forEach { streamId ->
                    val stream = streams[streamId]
                    if (stream != null && !stream.paused) {
                        stream.paused = true
                        pauseStream(stream)
                    }
                }
            }

            is MediaPlayerSoundEngineEvent.Resume -> flow { resumeInternal() }
            is MediaPlayerSoundEngineEvent.Pause -> flow { pauseInternal() }
            is MediaPlayerSoundEngineEvent.StopStream -> flow { stopStream(event) }
            is MediaPlayerSoundEngineEvent.Unload -> flow { unloadInternal(event.tag) }
            is MediaPlayerSoundEngineEvent.CreateStream -> flow {
                // The caller already holds the returned id, but no stream is stored, so later
                // calls with that id find nothing.
                if (maxAudioStreams == 0) {
                    return@flow
                }
                val uri = Uri.parse(event.url)
                val mediaItem = MediaItem.fromUri(uri)
                val mediaSource = mediaSourceFactory.createMediaSource(mediaItem)
                val streamId = event.streamId
                logger.debug { "createStream: url=${event.url}, priority=${event.priority}, volume=${event.volume}, loop=${event.loop} -> streamId=$streamId (total=${streams.size})" }
                // Registering the stream does not play it; a player is only attached by
                // resumeStream.
                streams[streamId] = Stream(
                    streamId,
                    event.loop,
                    event.tag,
                    uri,
                    mediaSource,
                    onCompletionListener = event.onCompletionListener,
                    priority = event.priority,
                    volume = event.volume
                )
            }

            else -> emptyFlow()
        }
    }

    /**
     * Players are recycled before the streams leave the map, so none stays in playersInUse without
     * an owner. Streams holding no player are removed without further work.
     */
    private fun unloadInternal(tag: String) {
        logger.debug { "unload: $tag" }
        val filteredStreams = streams.filterValues { it.tag == tag }
        filteredStreams.values.forEach { stream ->
            logger.debug { "unload: streamId=${stream.id} (total=${streams.size})" }
            stream.mediaPlayer?.let {
                recyclePlayer(it, "unload")
            }
            stream.mediaPlayer = null
        }
        streams.values.removeAll { it.tag == tag }
    }

    private fun stopStream(event: MediaPlayerSoundEngineEvent.StopStream) {
        val streamId = event.id
        // Removed before recycling, so the player's stop cannot reach this stream through
        // removeStreamsOf. An unknown id only logs.
        val stream = streams.remove(streamId)
        if (stream == null) {
            logger.debug { "stopSound: streamId=$streamId (total=${streams.size}) not in list" }
            return
        }
        logger.debug { "stopSound: streamId=$streamId (total=${streams.size})" }
        stream.mediaPlayer?.let {
            recyclePlayer(it, "stopSound")
        }
        stream.mediaPlayer = null
    }

    /**
     * Idempotent. Streams' own paused flags are left as they are, so resumeInternal restarts
     * exactly the streams that were playing.
     */
    private fun pauseInternal() {
        if (paused) {
            return
        }
        paused = true
        streams.values.filterNot { it.paused }.forEach { stream ->
            pauseStream(stream)
        }
        mediaPlayerPool.forEach { mediaPlayer ->
            mediaPlayer.setForegroundMode(false)
        }
        playersInUse.forEach { mediaPlayer ->
            mediaPlayer.setForegroundMode(false)
        }
    }

    private fun resumeInternal() {
        if (!paused) {
            return
        }
        paused = false
        // Foreground mode is switched on before streams request players, covering idle and lent
        // players alike.
        mediaPlayerPool.forEach { mediaPlayer ->
            mediaPlayer.setForegroundMode(true)
        }
        playersInUse.forEach { mediaPlayer ->
            mediaPlayer.setForegroundMode(true)
        }
        streams.values.filterNot { it.paused }.forEach { stream ->
            resumeStream(stream)
        }
    }

    private fun buildPlayer(): ExoPlayer {
        val player = ExoPlayer.Builder(context).build()
        player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                logger.warn(error) { "onPlayerError" }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Only the ended state matters. With a looping stream, REPEAT_MODE_ALL keeps the
                // player from reaching it.
                if (playbackState != Player.STATE_ENDED) {
                    return
                }
                logger.debug { "onPlayerStateChanged: playWhenReady=$playWhenReady, playbackState=STATE_ENDED" }
                // The streams are taken out of the map and the player is recycled before any
                // callback runs, so a callback that creates or resumes a stream can reuse this
                // player.
                val streamsToComplete = removeStreamsOf(player)
                recyclePlayer(player, "onComplete")
                streamsToComplete.forEach { stream ->
                    stream.mediaPlayer = null
                    stream.onCompletionListener?.invoke(stream.id)
                }
            }

            override fun onEvents(player: Player, events: Player.Events) = Unit
        })
        return player
    }

    /**
     * Returns every stream bound to this player and removes those same streams from the map.
     */
    private fun removeStreamsOf(mediaPlayer: ExoPlayer): List<Stream> {
        val streamsToRemove = streams.values.filter { it.mediaPlayer == mediaPlayer }
        streams.values.removeAll { it.mediaPlayer == mediaPlayer }
        return streamsToRemove
    }

    /**
     * An idle pool player is preferred; otherwise the first stream, in map order, that holds a
     * player with priority at least the requested one gives it up. For example, a request at
     * priority 1 may take a player from a priority 1 or 2 stream, but a priority 2 request cannot
     * take one from a priority 1 stream.
     */
    private fun requestPlayer(priority: Int): ExoPlayer? {
        if (mediaPlayerPool.isNotEmpty()) {
            val mediaPlayer = mediaPlayerPool.removeAt(0)
            // The debug checks only log; they do not change the outcome.
            if (eloConfig.isDebuggable) {
                if (playersInUse.contains(mediaPlayer)) {
                    logger.error { "requestPlayer: $mediaPlayer already in playersInUse (1)" }
                }
            }
            playersInUse.add(mediaPlayer)
            return mediaPlayer
        }
        val candidates = streams.values.filter { it.mediaPlayer != null }
        val candidate = candidates.firstOrNull { it.priority >= priority }
        if (candidate != null) {
            val streamMediaPlayer = candidate.mediaPlayer
            // The losing stream stays in the map with its paused flag unchanged, but holds no
            // player, and its saved position is not updated here.
            candidate.mediaPlayer = null
            logger.debug { "requestPlayer: recycling $streamMediaPlayer" }
            // recyclePlayer puts the player into the pool, so it is removed again just below
            // before being lent out.
            recyclePlayer(streamMediaPlayer!!, "requestPlayer")
            if (eloConfig.isDebuggable) {
                if (!mediaPlayerPool.contains(streamMediaPlayer)) {
                    logger.error { "requestPlayer: $streamMediaPlayer not in mediaPlayerPool" }
                }
            }
            mediaPlayerPool.remove(streamMediaPlayer)
            if (eloConfig.isDebuggable) {
                if (playersInUse.contains(streamMediaPlayer)) {
                    logger.error { "requestPlayer: $streamMediaPlayer already in playersInUse" }
                }
            }
            playersInUse.add(streamMediaPlayer)
            return streamMediaPlayer
        }

        // No idle player and no stream with a priority at least as high; resumeStream then stores
        // null and the stream stays silent.
        return null
    }

    /**
     * Stopping and clearing items leaves the player empty for its next setMediaSource or
     * addMediaSource. The contains checks keep the player in the pool only once.
     */
    private fun recyclePlayer(mediaPlayer: ExoPlayer, from: String) {
        logger.debug { "recyclePlayer: $mediaPlayer from $from" }
        mediaPlayer.stop()
        mediaPlayer.clearMediaItems()
        if (playersInUse.contains(mediaPlayer)) {
            playersInUse.remove(mediaPlayer)
        }
        if (!mediaPlayerPool.contains(mediaPlayer)) {
            mediaPlayerPool.add(mediaPlayer)
        }
    }

    private fun pauseStream(stream: Stream) {
        stream.mediaPlayer?.let {
            // Saved so resumeStream can seek back to this position.
            stream.currentPosition = it.currentPosition
            logger.debug { "pauseStream: id=${stream.id}, currentPosition: ${stream.currentPosition}" }
            stream.mediaPlayer = null
            recyclePlayer(it, "pauseStream")
        }
    }

    private fun resumeStream(stream: Stream) {
        logger.debug { "resumeStream: id=${stream.id}, priority=${stream.priority}, currentPosition=${stream.currentPosition}" }
        val adjustedVolume = stream.adjustedVolumeOf(globalVolume, musicVolume, effectVolume)
        // A stream that would be silent, for example when muted globally, takes no player and so
        // leaves room for others.
        if (stream.mediaPlayer == null && adjustedVolume > 0) {
            val mediaPlayer = requestPlayer(stream.priority)
            if (mediaPlayer != null) {
                mediaPlayer.playWhenReady = true
                // A negative loop repeats forever. A positive loop queues the source loop + 1
                // times (0..loop), so loop = 2 plays three times.
                mediaPlayer.repeatMode = if (stream.loop < 0) {
                    Player.REPEAT_MODE_ALL
                } else {
                    Player.REPEAT_MODE_OFF
                }
                setVolume(mediaPlayer, adjustedVolume)
                if (stream.loop > 0) {
                    for (i in 0..stream.loop) {
                        mediaPlayer.addMediaSource(stream.mediaSource)
                    }
                } else {
                    // Loop 0 plays once. Passing true resets to the default position before the
                    // seek below.
                    mediaPlayer.setMediaSource(
                        stream.mediaSource,
                        true
                    )
                }
                mediaPlayer.prepare()
                // The stored position is applied to the first queued item, so a looping queue
                // starts over at its start position.
                mediaPlayer.seekTo(stream.currentPosition)
            }
            stream.mediaPlayer = mediaPlayer
        }
    }

    // priority 1 is background music, 2 is an effect; both follow the global volume
    private fun Stream.adjustedVolumeOf(
        globalVolume: Float,
        musicVolume: Float,
        effectVolume: Float
    ): Float {
        // For example, a priority 2 stream at volume 0.5 with effect volume 0.8 and global 1 gives
        // 0.4. Any other priority uses musicVolume and ignores the mute flag.
        return when (priority) {
            1 -> volume * musicVolume * globalVolume
            2 -> volume * effectVolume * globalVolume
            else -> volume * musicVolume
        }
    }

    private fun setVolume(mediaPlayer: ExoPlayer, volume: Float) {
        if (logarithmicVolume) {
            val newVolume = volume * 100
            // Maps v through 1 - ln(101 - 100v) / ln(101), then clamps the result to 0..1. v = 1
            // gives 1, v = 0 gives 0, and v = 0.5 gives 1 - ln(51)/ln(101) ≈ 0.15, so low settings
            // are much quieter than linear.
            val value = 0f.coerceAtLeast(1f.coerceAtMost(1f - (ln((101 - newVolume).toDouble()) / ln(101.0)).toFloat()))
            mediaPlayer.volume = value
        } else {
            mediaPlayer.volume = MathUtils.clamp(volume, 0f, 1f)
        }
    }

    /**
     * Per-stream volume is fixed by createStream; this call changes nothing.
     */
    override fun setVolume(streamId: Int, volume: Float) {
        // noop
    }

    /**
     * This and the other public calls only enqueue events, so their effect happens later on the
     * Main dispatcher, in the order they were added.
     */
    override fun resume() {
        logger.debug { "resume" }
        add(MediaPlayerSoundEngineEvent.Resume)
    }

    override fun pause() {
        logger.debug { "pause" }
        add(MediaPlayerSoundEngineEvent.Pause)
    }

    override fun createStream(
        url: String,
        priority: Int,
        volume: Float,
        loop: Int,
        tag: String?,
        onCompletionListener: ((streamId: Int) -> Unit)?
    ): Int {
        // The id is reserved immediately, so the caller can stop or pause the stream before
        // CreateStream has been handled.
        val streamId = nextStreamId.getAndIncrement()
        add(
            MediaPlayerSoundEngineEvent.CreateStream(
                streamId,
                url,
                priority,
                volume,
                loop,
                tag,
                onCompletionListener
            )
        )
        return streamId
    }

    override fun stopStream(id: Int) {
        add(MediaPlayerSoundEngineEvent.StopStream(id))
    }

    override fun unload(tag: String) {
        add(MediaPlayerSoundEngineEvent.Unload(tag))
    }

    override fun pauseStreams(tag: String) {
        logger.debug { "pause: tag=$tag" }
        add(MediaPlayerSoundEngineEvent.PauseStream(tag))
    }

    override fun pauseStreams(ids: Collection<Int>) {
        logger.debug { "pause: ids=${ids.joinToString { it.toString() }}" }
        add(MediaPlayerSoundEngineEvent.PauseStreams(ids))
    }

    override fun resumeStreams(tag: String) {
        logger.debug { "resume: tag=$tag" }
        add(MediaPlayerSoundEngineEvent.ResumeStream(tag))
    }

    override fun resumeStreams(ids: Collection<Int>) {
        logger.debug { "resume: ids=${ids.joinToString { it.toString() }}" }
        add(MediaPlayerSoundEngineEvent.ResumeStreams(ids))
    }

}
