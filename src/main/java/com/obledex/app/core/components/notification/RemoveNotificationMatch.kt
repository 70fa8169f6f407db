package com.obledex.app.core.components.notification

private class RemoveNotificationMatch(
    private val notification: Notification
) : (Notification) -> Boolean {

    /**
     * Matches by identity, so an equal but distinct notification won't match.
     */
    override fun invoke(it: Notification): Boolean {
        return it === notification
    }
}
