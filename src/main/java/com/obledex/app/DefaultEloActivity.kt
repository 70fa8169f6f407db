package com.obledex.app

import android.app.Application
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.obledex.app.core.android.lifecycle.ActivityConfiguration
import com.obledex.app.core.android.lifecycle.ActivityResult
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.lifecycle.EloDirectories
import com.obledex.app.core.android.lifecycle.EloPermission
import com.obledex.app.core.logging.logger
import com.obledex.app.core.rx.Maybe
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * The application's [EloActivity]: it stands for the [MainActivity] that is created at the time
 * (EloAndroidApplication hands it on) and turns that activity's permission and activity results
 * into suspending calls.
 */
class DefaultEloActivity(private val application: Application) : EloActivity {
    private val logger by logger()

    private var mainActivity: MainActivity? = null

    private val requestCodes = AtomicInteger(FIRST_REQUEST_CODE)

    /**
     * Request code and whether every permission asked for was granted.
     */
    private val permissionResults = MutableSharedFlow<Pair<Int, Boolean>>(extraBufferCapacity = 16)

    /**
     * Throws IllegalStateException while no MainActivity is created.
     */
    override val activity: ComponentActivity
        get() = checkNotNull(mainActivity) { "no activity" }

    /**
     * The locale is the default one until MainActivity sets its own.
     */
    override val configuration = MutableStateFlow(ActivityConfiguration(Locale.getDefault()))

    override val activityResults = MutableSharedFlow<ActivityResult>(extraBufferCapacity = 16)

    override val directories: EloDirectories
        get() = EloDirectories(application.filesDir)

    fun onMainActivityCreated(activity: MainActivity) {
        mainActivity = activity
    }

    fun onMainActivityDestroyed(activity: MainActivity) {
        // After recreate() the new instance is created before the old one is destroyed.
        if (mainActivity === activity) {
            mainActivity = null
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result means the request was cancelled.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        permissionResults.tryEmit(requestCode to granted)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        activityResults.tryEmit(ActivityResult(requestCode, resultCode, intent))
    }

    override suspend fun requestPermissions(permission: EloPermission): Boolean {
        if (ContextCompat.checkSelfPermission(application, permission.name) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        return awaitResult(permissionResults, { it.first == permission.requestCode }) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission.name), permission.requestCode)
        }.second
    }

    /**
     * Null when nothing was picked.
     */
    override suspend fun pickVisualMedia(): Uri? = withContext(Dispatchers.Main) {
        val result = Maybe<Uri>()
        checkNotNull(mainActivity) { "no activity" }
            .pickVisualMedia(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly), result)
        result.await()
    }

    /**
     * Gives the result's data whatever its result code; the callers read the outcome from it.
     */
    override suspend fun runActivityForResult(intent: Intent, options: Bundle?): Intent? {
        val requestCode = requestCodes.incrementAndGet()
        return awaitResult(activityResults, { it.requestCode == requestCode }) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, requestCode, options)
        }.data
    }

    override suspend fun startIntentSenderForResult(intentSender: IntentSender): Intent? {
        val requestCode = requestCodes.incrementAndGet()
        return awaitResult(activityResults, { it.requestCode == requestCode }) {
            @Suppress("DEPRECATION")
            activity.startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0)
        }.data
    }

    override fun restart(error: Throwable?) {
        logger.warn(error) { "restart" }
        mainActivity?.run { runOnUiThread { restart() } }
    }

    override fun handleIntent(intent: Intent) {
        mainActivity?.run { runOnUiThread { handleIntent(intent) } }
    }

    /**
     * MainActivity's startActivity hands the URI to the deep link handler first.
     */
    override fun handleUri(uri: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Subscribes to [results] before [start] runs, so a result that comes at once is not missed.
     */
    private suspend fun <T> awaitResult(results: Flow<T>, matches: (T) -> Boolean, start: () -> Unit): T =
        withContext(Dispatchers.Main) {
            val result = async(start = CoroutineStart.UNDISPATCHED) { results.first(matches) }
            start()
            result.await()
        }

    private companion object {
        /**
         * Above the request codes of EloPermission.
         */
        const val FIRST_REQUEST_CODE = 1000
    }
}
