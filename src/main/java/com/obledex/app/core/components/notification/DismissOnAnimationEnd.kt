package com.obledex.app.core.components.notification

/**
 * Clears displayedNotification before removeNotification runs, so that call sees nothing
 * displayed.
 */
private suspend inline fun DefaultNotificationController.dismissOnAnimationEnd(
    notification: Notification,
    action: DismissAction
) {
    // Remove from the view
    parent.removeView(notification.view)

    // Clear the displayed notification
    displayedNotification = null

    // Remove the notification with the dismiss action
    removeNotification(notification, action)
}
