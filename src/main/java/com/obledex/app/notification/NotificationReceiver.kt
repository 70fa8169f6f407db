/*
 * Broadcast receiver that posts a prebuilt notification carried in its intent, under the id given
 * in the intent's extras.
 */
package com.obledex.app.notification

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger

@Suppress("DEPRECATION")
class NotificationReceiver : BroadcastReceiver() {
    private val logger: Logger = EloLogger()

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return
        // A missing service or notification extra ends the receive without posting anything.
        val notification = intent.getParcelableExtra<android.app.Notification>(NOTIFICATION)
            ?: return
        // Without an id extra the id defaults to 0, so a later notification posted with the same
        // id replaces the earlier one.
        val id = intent.getIntExtra(NOTIFICATION_ID, 0)
        logger.debug { "onReceive: id=$id" }
        manager.notify(id, notification)
    }

    companion object {
        const val NOTIFICATION_ID = "notification-id"
        const val NOTIFICATION = "notification"
    }
}
