/*
 * Holds a request to play a sound file, with optional sprite timing and playback options, and
 * derives from it the sound's kind, its volume and whether it is a sprite.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

/** Payload for playing a sound. [type] is verbatim ("effect", "music", or "elo.SOUND_TYPE_*"). */
@JsonClass(generateAdapter = true)
data class PlaySoundData(
    val id: Int,
    val file: String,
    val type: String?,
    val startTime: Long?,
    val duration: Long?,
    val options: SoundOptions?,
) : SdkMessageData {
    fun type(defaultType: String): String = type ?: defaultType
    fun volume(defaultValue: Float): Float = options?.volume ?: defaultValue

    /**
     * Music is recognised under both the plain and the elo-prefixed type strings; any other value,
     * including null, is not music.
     */
    val isMusic: Boolean
        get() = type == ELO_SOUND_TYPE_MUSIC || type == SOUND_TYPE_MUSIC

    val isSprite: Boolean
        get() = startTime != null || duration != null

    companion object {
        const val ELO_SOUND_TYPE_EFFECT: String = "elo.SOUND_TYPE_EFFECT"
        const val ELO_SOUND_TYPE_MUSIC: String = "elo.SOUND_TYPE_MUSIC"
        const val SOUND_TYPE_EFFECT: String = "effect"
        const val SOUND_TYPE_MUSIC: String = "music"
    }
}
