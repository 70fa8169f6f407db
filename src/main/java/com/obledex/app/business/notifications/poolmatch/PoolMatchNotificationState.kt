/*
 * Six states, each a data class holding the pool match; sealed, so a when over them can be
 * exhaustive.
 */
package com.obledex.app.business.notifications.poolmatch

sealed class PoolMatchNotificationState {
    /**
     * Abstract, so every state must carry the notification and callers read it without checking
     * the subtype.
     */
    abstract val poolMatch: PoolMatchNotification

    data class Offer(
        override val poolMatch: PoolMatchNotification
    ) : PoolMatchNotificationState()

    data class Joining(
        override val poolMatch: PoolMatchNotification
    ) : PoolMatchNotificationState()

    data class CreatingMatch(
        override val poolMatch: PoolMatchNotification
    ) : PoolMatchNotificationState()

    data class JoinFailed(
        override val poolMatch: PoolMatchNotification,
        val showPremiumBanner: Boolean
    ) : PoolMatchNotificationState()

    /**
     * Data-class equality here also compares the throwable.
     */
    data class Error(
        override val poolMatch: PoolMatchNotification,
        val error: Throwable
    ) : PoolMatchNotificationState()

    data class MatchCreated(
        override val poolMatch: PoolMatchNotification
    ) : PoolMatchNotificationState()
}
