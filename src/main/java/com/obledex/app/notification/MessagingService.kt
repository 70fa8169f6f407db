package com.obledex.app.notification

import com.obledex.app.core.business.notification.NotificationManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MessagingService : FirebaseMessagingService(), KoinComponent {
    private val logger: Logger = EloLogger()
    /**
     * Resolved from Koin when the service is constructed, so the binding must exist before FCM
     * starts the service.
     */
    private val notificationManager: NotificationManager = get()

    init {
        logger.debug("init")
    }

    /**
     * Called when the FCM registration token is generated or updated.
     */
    override fun onNewToken(token: String) {
        logger.debug("onNewToken")
        // Forwarding the token lets the manager register it with the server and store it.
        notificationManager.onNewToken(token)
    }

    /**
     * Called when message is received.
     *
     * [remoteMessage] Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        logger.debug("onMessageReceived: from={}", remoteMessage.from)
        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            logger.debug {
                "notification=${remoteMessage.notification?.title}, " +
                    "${remoteMessage.notification?.body}, " +
                    "${remoteMessage.notification?.imageUrl}"
            }
        }
        // Messages are only logged here. Nothing is displayed for either payload kind.
        logger.debug { "data=${remoteMessage.data}" }
    }
}
