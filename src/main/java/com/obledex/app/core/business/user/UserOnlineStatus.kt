/*
 * Pairs a user id with that user's OnlineStatus, compared by value.
 */
package com.obledex.app.core.business.user

data class UserOnlineStatus(
    val userId: String,
    val status: OnlineStatus
)
