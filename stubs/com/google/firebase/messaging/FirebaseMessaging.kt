// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): no push service; a token made on this phone, that
// no push server knows. A message handed to the messaging service (handleIntent, as Firebase's own receiver does) is
// handled as Firebase handles it: a notification message while the app is in the background goes to the system tray,
// whose tap opens the app (the message's data as the intent's extras); any other goes to onMessageReceived.
package com.google.firebase.messaging

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.google.android.gms.tasks.Task
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class FirebaseMessaging private constructor() {
    /** No push server issues a token here: the app instance's own one, made once a process (each start is another phone). */
    val token: Task<String> get() = Task.forResult(localToken)

    private val localToken = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

/** Nothing delivers tokens here; messages come through [handleIntent]. */
abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) = Unit

    open fun onMessageReceived(remoteMessage: RemoteMessage) = Unit

    override fun onBind(intent: Intent?): IBinder? = null

    /** A message (the intent's extras): a notification message in the background is shown in the tray, else handed on. */
    open fun handleIntent(intent: Intent) {
        val message = RemoteMessage(intent.extras ?: Bundle())
        val notification = message.notification
        if (notification != null && !isInForeground()) showInTray(message.bundle, notification) else onMessageReceived(message)
    }

    private fun isInForeground(): Boolean =
        getSystemService(ActivityManager::class.java)?.runningAppProcesses.orEmpty()
            .any { it.pid == Process.myPid() && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }

    private fun showInTray(bundle: Bundle, notification: RemoteMessage.Notification) {
        val manager = getSystemService(NotificationManager::class.java) ?: return
        val channelId = notification.channelId?.takeIf { Build.VERSION.SDK_INT < 26 || manager.getNotificationChannel(it) != null }
            ?: FALLBACK_CHANNEL.also {
                if (Build.VERSION.SDK_INT >= 26) manager.createNotificationChannel(NotificationChannel(it, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT))
            }
        // The tap: the click action, else the link, else the launcher activity; the message less its notification as extras.
        val tap = when {
            notification.clickAction != null -> Intent(notification.clickAction)
            notification.link != null -> Intent(Intent.ACTION_VIEW, notification.link)
            else -> packageManager.getLaunchIntentForPackage(packageName) ?: Intent()
        }.setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        tap.putExtras(Bundle(bundle).apply { keySet().filter { RemoteMessage.isNotificationKey(it) }.forEach { remove(it) } })
        val builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(notification.title ?: applicationInfo.loadLabel(packageManager))
            .setContentText(notification.body)
            .setSmallIcon(applicationInfo.icon)
            .setAutoCancel(true)
        // Each notification its own request code and tag, so that none replaces another (unless the message names its tag).
        val number = shown.incrementAndGet()
        builder.setContentIntent(PendingIntent.getActivity(this, number, tap, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE))
        manager.notify(notification.tag ?: "FCM-Notification:$number", 0, builder.build())
    }

    private companion object {
        const val FALLBACK_CHANNEL = "fcm_fallback_notification_channel"
        val shown = AtomicInteger(SystemClock.elapsedRealtime().toInt())
    }
}

/**
 * A message as Firebase carries it: one bundle of strings, in which the notification's fields are the keys
 * `gcm.notification.NAME` (or `gcm.n.NAME`): title, body, image, link, click_action, android_channel_id, tag; `from`
 * and Firebase's own `google.` and `gcm.` keys aside, the rest is the message's data.
 */
class RemoteMessage(internal val bundle: Bundle) {
    val from: String? get() = bundle.getString("from")

    val data: Map<String, String>
        get() = bundle.keySet().filter { key -> RESERVED.none { key.startsWith(it) } && key !in listOf("from", "message_type", "collapse_key") }
            .associateWith { bundle.getString(it).orEmpty() }

    val notification: Notification?
        get() = Notification(bundle).takeIf { bundle.getString("gcm.n.e") == "1" || bundle.keySet().any(::isNotificationKey) }

    class Notification internal constructor(private val bundle: Bundle) {
        val title: String? get() = field("title")
        val body: String? get() = field("body")
        val imageUrl: Uri? get() = field("image")?.let(Uri::parse)
        val clickAction: String? get() = field("click_action")
        val link: Uri? get() = (field("link_android") ?: field("link"))?.let(Uri::parse)
        val channelId: String? get() = field("android_channel_id")
        val tag: String? get() = field("tag")

        private fun field(name: String): String? = bundle.getString("gcm.n.$name") ?: bundle.getString("gcm.notification.$name")
    }

    companion object {
        private val RESERVED = listOf("google.", "gcm.")

        internal fun isNotificationKey(key: String): Boolean = key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")
    }
}
