/*
 * Shows the next notification by handing it straight to displayNotification.
 */
package com.obledex.app.core.components.notification

private suspend inline fun DefaultNotificationController.showNextNotificationDisplay(
    notification: Notification
) {
    // Show the next notification
    displayNotification(notification)
}
