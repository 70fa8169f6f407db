/*
 * createStream returns an Int id that stopStream, setVolume and the id-based pause and resume
 * calls take, while tag groups streams for the tag-based overloads and unload.
 */
package com.obledex.app.core.components.sound

interface SoundEngine {
    fun createStream(
        url: String,
        priority: Int,
        volume: Float,
        loop: Int,
        tag: String? = null,
        onCompletionListener: ((Int) -> Unit)? = null,
    ): Int

    fun resume()

    fun pause()

    fun stopStream(id: Int)

    fun pauseStreams(ids: Collection<Int>)

    fun pauseStreams(tag: String)

    fun resumeStreams(ids: Collection<Int>)

    fun resumeStreams(tag: String)

    fun setVolume(streamId: Int, volume: Float)

    fun unload(tag: String)

    companion object {
        // Values for createStream's priority parameter.
        const val MUSIC_PRIORITY = 1
        const val EFFECT_PRIORITY = 2
    }
}
