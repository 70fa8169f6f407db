/*
 * Holds at most one friends notification; null means none is held.
 */
package com.obledex.app.business.notifications.friends

data class FriendsNotificationsState(
    val notification: FriendsNotification? = null,
)
