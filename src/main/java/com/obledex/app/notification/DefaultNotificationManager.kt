/*
 * Implements the app's notification manager on Android: it schedules local notifications as
 * WorkManager jobs, registers the Firebase push token with the server, and keeps pending
 * notification keys for each channel. Construction creates the notification channel on newer
 * Android versions and asks Firebase for the current token. That token flows into onNewToken, the
 * same path MessagingService uses for tokens it receives later. Scheduled work carries the title
 * and text under the keys NotificationWorker reads back, and all such work shares one tag so it
 * can be cancelled together. The per-channel key map is only touched while holding a coroutine
 * mutex.
 */
package com.obledex.app.notification

import android.content.Context
import android.os.Build
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.obledex.app.R
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.notification.NotificationChannel
import com.obledex.app.core.business.notification.NotificationKey
import com.obledex.app.core.business.notification.NotificationManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteNotificationApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.time.Duration

class DefaultNotificationManager(
    private val settings: Settings,
    private val sessionManager: SessionManager,
    private val applicationScope: ApplicationScope,
    private val context: Context,
) : NotificationManager {
    private val logger: Logger = EloLogger()

    /**
     * Holds the most recent token-registration launch; each new token replaces it.
     */
    private var updateTokenJob: Job? by AutoCancelJobDelegate()

    /**
     * Keys per channel, in the order they were last pushed; a plain HashMap, so every access goes
     * through notificationMutex.
     */
    private val notificationMap = HashMap<NotificationChannel, MutableList<NotificationKey>>()
    private val notificationMutex = Mutex()

    private val workManager = WorkManager.getInstance(context)
    private val notificationManager: android.app.NotificationManager =
        context.getSystemService(android.app.NotificationManager::class.java)!!

    init {
        logger.debug { "init" }
        // Channels exist only from Android O on; the id read here must match the one
        // NotificationWorker builds its notifications with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val channelId = context.getString(R.string.notification_channel_id)
            val name = context.getString(R.string.notification_channel_name)
            val channel = android.app.NotificationChannel(
                channelId,
                name,
                android.app.NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                enableLights(true)
                lightColor = 0xFF00FF00.toInt()
                setShowBadge(true)
            }

            notificationManager.createNotificationChannel(channel)
        }

        // get instanceId
        FirebaseMessaging.getInstance()
            .token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    logger.error("getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }
                // A successful task with a null token is dropped without a log entry.
                val token = task.result ?: return@addOnCompleteListener
                onNewToken(token)
            }
    }

    override fun scheduleNotification(title: String, text: String, delay: Duration?) {
        logger.debug { "scheduleNotification($delay): $title; $text" }
        // create work
        val data = Data.Builder()
            .putString("title", title)
            .putString("text", text)
            .build()
        // A null delay becomes 0 ms, so the work may run right away; the "notification" tag lets
        // cancelScheduledNotifications remove every pending request at once.
        val workRequest = OneTimeWorkRequest.Builder(NotificationWorker::class.java)
            .setInitialDelay(delay?.inWholeMilliseconds ?: 0L, TimeUnit.MILLISECONDS)
            .setInputData(data)
            .addTag("notification")
            .build()
        // enqueue
        workManager.enqueue(workRequest)
    }

    override fun cancelScheduledNotifications() {
        workManager.cancelAllWorkByTag("notification")
    }

    override fun onNewToken(token: String) {
        updateTokenJob = applicationScope.launch {
            logger.debug("onNewToken: {}", token)
            val command = Command(
                RemoteNotificationApi.Command.EnablePushNotifications,
                RemoteNotificationApi.EnablePushNotificationsData(
                    "FCM",
                    token,
                    Locale.getDefault().toString(),
                ),
            )
            // The token is saved to settings only after the server call returns, so a failed or
            // cancelled registration leaves the previously stored token in place.
            try {
                sessionManager(command)
                logger.debug { "push notifications enabled remote" }
                settings.firebaseMessagingToken = token
            } catch (@Suppress("TooGenericExceptionCaught") t: Throwable) {
                // Ignore CancellationException
                if (t is CancellationException) {
                    // Cancellation ends the launch silently instead of being logged as a failure.
                    return@launch
                }

                logger.error("unable to enable push notifications", t)
            }
        }
    }

    override suspend fun pushNotifications(channel: NotificationChannel, keys: Collection<NotificationKey>) {
        notificationMutex.withLock {
            // Removing then re-adding moves known keys to the end without duplicating them: list
            // [a, b, c] pushed with [a] becomes [b, c, a].
            val list = notificationMap.getOrPut(channel) { mutableListOf() }
            list.removeAll(keys)
            list.addAll(keys)
        }
    }

    override suspend fun listNotifications(channel: NotificationChannel?): Map<NotificationChannel, Int> {
        TODO("not implemented")
    }

    override suspend fun ackNotifications(channel: NotificationChannel, keys: Collection<NotificationKey>) {
        TODO("not implemented")
    }
}
