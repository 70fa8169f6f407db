/*
 * Describes one popup's view model, transitions, duration, priority and creation time; timestamp
 * is read from the clock at construction, so copy() keeps it.
 */
package com.obledex.app.core.components.popup

import com.obledex.app.core.utils.EloClock

data class Popup(
  val viewModel: PopupViewModel,
  val transitionIn: PopupTransition,
  val transitionOut: PopupTransition,
  val duration: Int,
  val priority: PopupPriority,
  val timestamp: Long = EloClock.currentTimeMillis()
)
