package com.obledex.app.core.business.notification

import kotlin.time.Duration

/**
 * Manager for pushing and acknowledging notifications.
 */
interface NotificationManager {

    /**
     * Schedules a notification to run on an undetermined specific time.
     */
    fun scheduleNotification(title: String, text: String, delay: Duration? = null)

    /**
     * Stores notifications for a channel.
     */
    suspend fun pushNotifications(
        channel: NotificationChannel,
        keys: Collection<NotificationKey>,
    )

    /**
     * Marks notifications for a channel as acknowledged.
     */
    suspend fun ackNotifications(channel: NotificationChannel, keys: Collection<NotificationKey>)

    /**
     * Lists notification info for the given channel.
     */
    suspend fun listNotifications(channel: NotificationChannel? = null): Map<NotificationChannel, Int>

    /**
     * Will be called upon receiving a new token.
     */
    fun onNewToken(token: String)

    /**
     * Cancels all scheduled notifications
     */
    fun cancelScheduledNotifications()
}
