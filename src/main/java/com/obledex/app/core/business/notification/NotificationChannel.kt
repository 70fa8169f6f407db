package com.obledex.app.core.business.notification

/**
 * Represents a notification channel for pushing and listing type sensitive notifications.
 */
sealed class NotificationChannel {
    /**
     * Sealed, so `when` over channels stays exhaustive; data objects print by name.
     */
    data object GroupChatMessages : NotificationChannel()
    data object DirectChatMessages : NotificationChannel()
    data object InverseFriendRequests : NotificationChannel()
    data object InverseGroupInvitations : NotificationChannel()
    data object NewChallenges : NotificationChannel()
}
