// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): no push service; a token made on this phone, that
// no push server knows; no messages.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import com.google.android.gms.tasks.Task
import java.util.UUID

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

/** Nothing delivers tokens or messages to it here; a test may call its methods itself. */
abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) = Unit

    open fun onMessageReceived(remoteMessage: RemoteMessage) = Unit

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(
    val from: String?,
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null,
) {
    class Notification(val title: String?, val body: String?, val imageUrl: Uri?)
}
