/*
 * Wraps a media item's playback duration as a single value.
 */
package com.obledex.app.compose.ui

import kotlin.time.Duration

public data class Timeline(public val duration: Duration)
