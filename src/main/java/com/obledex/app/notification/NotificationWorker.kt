/*
 * Background work that shows one local notification, built from the title and text that
 * DefaultNotificationManager.scheduleNotification puts in its input data. doWork skips posting
 * when notifications are disabled for the app, but still reports success so the work is not
 * retried.
 */
package com.obledex.app.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obledex.app.MainActivity
import com.obledex.app.R
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger

class NotificationWorker(
    val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {
    private val logger: Logger = EloLogger()
    /**
     * Missing input values become empty strings rather than failing the work.
     */
    private val title: String = workerParams.inputData.getString("title") ?: ""
    private val text: String = workerParams.inputData.getString("text") ?: ""

    override fun doWork(): Result {
        logger.debug { "doWork" }
        val notificationManager = NotificationManagerCompat.from(context)
        if (notificationManager.areNotificationsEnabled()) {
            // The fixed id 1 means a newer notification replaces one that is still showing.
            notificationManager.notify(1, getNotification(title, text))
        }
        return Result.success()
    }

    @Suppress("MagicNumber")
    private fun getNotification(title: String, text: String): android.app.Notification {
        val channelId = context.getString(R.string.notification_channel_id)
        val builder = NotificationCompat.Builder(context, channelId)
        val resultIntent = Intent(context, MainActivity::class.java)
        // Tapping the notification brings back an existing MainActivity instead of stacking a new
        // one on top.
        resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            0,
            resultIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        builder.setContentTitle(title)
        builder.setContentText(text)
        builder.setContentIntent(resultPendingIntent)
        builder.setSmallIcon(com.obledex.app.feature.legacy.R.drawable.icon_push)
        builder.setLights(Color.GREEN, 500, 500)
        builder.setAutoCancel(true)
        // BigTextStyle lets the full text show when the notification is expanded, not only its
        // first line.
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(text))
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)

        return builder.build()
    }
}
