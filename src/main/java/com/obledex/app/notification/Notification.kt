/*
 * Pairs a notification type with an optional user, title and text.
 */
package com.obledex.app.notification

import com.obledex.app.core.business.user.User

data class Notification(
    val type: NotificationType,
    val user: User?,
    val title: String?,
    val text: String?
)
