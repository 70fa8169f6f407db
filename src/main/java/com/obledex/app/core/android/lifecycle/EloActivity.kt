/*
 * Declares what a host activity offers other code: suspending calls that wait for permission,
 * picker and activity results, observable configuration and result streams, and entry points for
 * restart and incoming intents or URIs. Only the dialog host has a default, which is null.
 */
package com.obledex.app.core.android.lifecycle

import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.obledex.app.core.components.dialog.DialogController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface EloActivity {

    val activity: ComponentActivity

    /**
     * As a StateFlow it always holds a value, so new collectors get the current configuration at
     * once.
     */
    val configuration: StateFlow<ActivityConfiguration>

    val activityResults: Flow<ActivityResult>

    val directories: EloDirectories

    suspend fun requestPermissions(
        permission: EloPermission,
    ): Boolean

    suspend fun pickVisualMedia(): Uri?

    suspend fun runActivityForResult(intent: Intent, options: Bundle?): Intent?

    @Throws(IntentSender.SendIntentException::class)
    suspend fun startIntentSenderForResult(intentSender: IntentSender): Intent?

    fun restart(error: Throwable? = null)

    fun handleIntent(intent: Intent)

    fun handleUri(uri: Uri)

    /**
     * The View-based dialog host; null while the activity hosts none (the Compose hosts of ui/main
     * show this version's dialogs).
     */
    val dialogController: DialogController?
        get() = null
}
