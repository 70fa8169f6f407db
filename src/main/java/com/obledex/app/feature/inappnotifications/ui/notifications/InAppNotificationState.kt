/*
 * Lists a notification's display states, including the direction it was dismissed.
 */
package com.obledex.app.feature.inappnotifications.ui.notifications

internal enum class InAppNotificationState {
    Initial,
    Default,
    DismissedToEnd,
    DismissedToStart
}
