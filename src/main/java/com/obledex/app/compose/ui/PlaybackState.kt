/*
 * Lists four playback states, whose ordinals follow declaration order.
 */
package com.obledex.app.compose.ui

enum class PlaybackState {
  Idle, Buffering, Ready, Ended
}
