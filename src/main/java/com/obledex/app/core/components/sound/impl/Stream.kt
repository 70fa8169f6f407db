/*
 * Carries one sound's playback data: its source and URI, optional player, completion callback,
 * volume, priority, loop count and paused state.
 */
package com.obledex.app.core.components.sound.impl

import android.net.Uri
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.MediaSource

/**
 * Only mediaPlayer, paused and currentPosition can change; a new Stream starts paused at position
 * zero with no player attached.
 */
internal data class Stream(
    val id: Int,
    val loop: Int = 0,
    val tag: String?,
    val uri: Uri,
    val mediaSource: MediaSource,
    var mediaPlayer: ExoPlayer? = null,
    val onCompletionListener: ((soundId: Int) -> Unit)?,
    val priority: Int,
    val volume: Float,
    var paused: Boolean = true,
    var currentPosition: Long = 0
)
