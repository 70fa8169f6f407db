package com.obledex.app.core.components.notification

import android.view.View
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import kotlin.time.Duration

/**
 * onDismissed is the last parameter, so callers can pass it as a trailing lambda. The filter
 * receives a nullable TopCardMatch and must handle null. Only displayTimeout is required among the
 * timing options.
 */
interface NotificationController {
  /**
   * Shows notification above the current screen contents.
   *
   * @param name Notification name.
   * @param contentView Notification content view.
   * @param displayTimeout How long to wait before dismissing the notification.
   * @param scheduleTimeout How long to wait before scheduling to display the notification.
   * @param screenBlacklist List of screens on which notification will not be displayed.
   * @param filter If not null, determines if the notification should be shown, hidden or cleared.
   */
  fun showNotification(
    name: String,
    contentView: View,
    displayTimeout: Duration,
    scheduleTimeout: Duration? = null,
    screenBlacklist: List<ScreenName>? = null,
    filter: (suspend (NavigationDestination, TopCardMatch?) -> NotificationFilterResult)? = null,
    onDismissed: (DismissAction) -> Unit
  ): Any
}
