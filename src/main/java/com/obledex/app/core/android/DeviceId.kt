/*
 * Reads the secure ANDROID_ID setting, returning null if the lookup throws; marked for
 * worker-thread use.
 */
package com.obledex.app.core.android

import android.content.Context
import android.provider.Settings
import androidx.annotation.WorkerThread

object DeviceId {

    @WorkerThread
    operator fun invoke(context: Context) =
        runCatching {
            Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }.getOrNull()
}
