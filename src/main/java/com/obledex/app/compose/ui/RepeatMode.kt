/*
 * Two repeat modes only, Off and All, with no single-item mode.
 */
package com.obledex.app.compose.ui

enum class RepeatMode {
  Off,
  All,
}
