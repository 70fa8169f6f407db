package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.components.notification.DismissAction

/**
 * Being sealed lets a when over these events be checked for exhaustiveness.
 */
sealed class PoolMatchNotificationsEvent {
    data class NotificationDismissed(
        val poolMatch: PoolMatchNotification,
        val action: DismissAction
    ) : PoolMatchNotificationsEvent()

    /**
     * It carries no data, and PoolMatchTimeoutUpdate adds it when its timer runs out.
     */
    object ElectNextPoolMatch : PoolMatchNotificationsEvent()

    /**
     * As a data class it has value equality, so two events with equal lists compare equal.
     */
    data class PoolMatchesChanged(val poolMatches: List<PlayablePoolMatch>) : PoolMatchNotificationsEvent()

    data class MatchCreated(val matchKey: MatchKey) : PoolMatchNotificationsEvent()

    object TriggerDummyNotification : PoolMatchNotificationsEvent()
}
