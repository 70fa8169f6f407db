/*
 * Defines the closed set of commands a media-player sound engine accepts, as a sealed hierarchy so
 * a `when` over them can be checked for exhaustiveness. Streams are addressed by an integer id or
 * by a string tag, and Pause and Resume are payload-free singletons.
 */
package com.obledex.app.core.components.sound.impl

sealed class MediaPlayerSoundEngineEvent {
    data class CreateStream(
        val streamId: Int,
        val url: String,
        val priority: Int,
        val volume: Float,
        val loop: Int,
        val tag: String?,
        val onCompletionListener: ((Int) -> Unit)?
    ) : MediaPlayerSoundEngineEvent()

    data class MaxAudioStreamsChanged(val maxAudioStreams: Int) : MediaPlayerSoundEngineEvent()

    data class Unload(val tag: String) : MediaPlayerSoundEngineEvent()

    data class StopStream(val id: Int) : MediaPlayerSoundEngineEvent()

    data class PauseStream(val tag: String) : MediaPlayerSoundEngineEvent()
    /**
     * The plural variants take a collection of ids, while the singular ones take a tag, not an id.
     */
    data class PauseStreams(val ids: Collection<Int>) : MediaPlayerSoundEngineEvent()
    data class ResumeStream(val tag: String) : MediaPlayerSoundEngineEvent()
    data class ResumeStreams(val ids: Collection<Int>) : MediaPlayerSoundEngineEvent()

    object Pause : MediaPlayerSoundEngineEvent()
    object Resume : MediaPlayerSoundEngineEvent()

    data class VolumeChanged(
        val musicVolume: Float,
        val effectVolume: Float
    ) : MediaPlayerSoundEngineEvent()

    data class GlobalVolumeChanged(
        val globalVolume: Float
    ) : MediaPlayerSoundEngineEvent()
}
