/*
 * Common contract for in-app notifications: each has a timestamp, and a Handler may hide one per
 * destination and top card, and react to clicks and dismissals.
 */
package com.obledex.app.feature.inappnotifications.domain.models

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.components.navigator.NavigationDestination

interface InAppNotification {
    val timestamp: Long

    enum class DismissOrigin {
        System,
        User
    }

    interface Handler {
        // By default every notification is allowed to be shown
        suspend fun filter(notification: InAppNotification, destination: NavigationDestination, topCardMatch: TopCardMatch?): Boolean = true

        /**
         * These callbacks default to no-ops, so a handler overrides only those it needs.
         */
        fun onClick(notification: InAppNotification) {}
        fun onDismissed(notification: InAppNotification, origin: DismissOrigin) {}
    }

}
