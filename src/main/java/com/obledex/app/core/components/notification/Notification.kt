/*
 * Holds one notification's view, dismissal callback, timing and screen rules, plus a mutable
 * handle to its timeout job, and renders a short debug string.
 */
package com.obledex.app.core.components.notification

import android.view.View
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.Job

data class Notification(
  val name: String,
  val view: View,
  val onDismissed: (DismissAction) -> Unit,
  var displayTimeout: Long,
  val scheduleTimeoutAt: Long?,
  val screenBlacklist: List<ScreenName>?,
  val filter: (suspend (NavigationDestination, TopCardMatch) -> NotificationFilterResult)?,
  var timeoutJob: Job? = null
) {
  override fun toString(): String = buildString {
    append("Notification{$name,displayTimeout=$displayTimeout")
    // Shows time left until scheduleTimeoutAt, negative once passed; for example, 15000 at clock
    // 12000 prints scheduleTimeoutIn=3000.
    scheduleTimeoutAt?.let { append(",scheduleTimeoutIn=${it - EloClock.currentTimeMillis()}") }
    // Only notes that a job exists, not whether it is active.
    timeoutJob?.let { append(",hasTimeoutJob") }
    append("}")
  }
}
