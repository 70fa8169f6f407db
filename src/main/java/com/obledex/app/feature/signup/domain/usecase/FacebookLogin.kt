/*
 * Runs a Facebook sign-in as a suspending call and turns the result into FacebookLoginData. If a
 * current access token already exists, it is reused; otherwise the login dialog opens and its
 * callback resumes a suspended coroutine. That callback fires only because init forwards every
 * activity result from the EloActivity to the shared CallbackManager. The profile is then fetched
 * with a blocking Graph request on the IO dispatcher and parsed from its JSON. dispose disposes
 * the scope that runs the forwarding.
 */
package com.obledex.app.feature.signup.domain.usecase

import android.app.Activity
import android.os.Bundle
import androidx.annotation.MainThread
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.Disposable
import com.obledex.app.feature.signup.domain.model.FacebookLoginData
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FacebookLogin(
    private val eloActivity: EloActivity
) : Disposable {

    private val logger: Logger = EloLogger()

    /**
     * Shared by the forwarding in init and the callback registration in login(activity); the login
     * callback fires only when forwarded results reach it.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * SupervisorJob keeps one failing child from cancelling the scope's other coroutines.
     */
    private val coroutineScope: DisposableCoroutineScope =
        DisposableCoroutineScope(SupervisorJob() + CoroutineName("facebook_login"))

    init {
        // Started at construction, so results are forwarded no matter when login() is called.
        coroutineScope.launch {
            eloActivity.activityResults.collect {
                logger.debug { "onActivityResult: $it" }
                callbackManager.onActivityResult(it.requestCode, it.resultCode, it.data)
            }
        }
    }

    @MainThread
    suspend fun login(): FacebookLoginData? {
        // A cached token skips the dialog, but the profile is still fetched again.
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            return onLoginSuccess(accessToken)
        }

        // Null is returned when the held activity is not an Activity, and also when the user
        // cancels the dialog.
        val activity = eloActivity.activity as? Activity ?: return null
        val result = login(activity) ?: return null

        return onLoginSuccess(result.accessToken)
    }

    private suspend fun login(activity: Activity): LoginResult? {
        // Resumes with the LoginResult on success and with null on cancel, and cancels the wait
        // with the FacebookException as cause on error. The isCompleted checks ignore any callback
        // that arrives after the first.
        return suspendCancellableCoroutine<LoginResult?> { continuation ->
            val callback = object : FacebookCallback<LoginResult> {
                @MainThread
                override fun onSuccess(result: LoginResult) {
                    if (!continuation.isCompleted) {
                        continuation.resume(result)
                    }
                }

                @MainThread
                override fun onCancel() {
                    logger.debug { "login.onCancel" }
                    if (!continuation.isCompleted) {
                        continuation.resume(null)
                    }
                }

                @MainThread
                override fun onError(error: FacebookException) {
                    logger.debug(error) { "login.onError" }
                    if (!continuation.isCompleted) {
                        continuation.cancel(error)
                    }
                }
            }

            // Runs on cancellation, including the cancel made by onError, but not after a success
            // or a user-cancel resume.
            continuation.invokeOnCancellation {
                LoginManager.getInstance().unregisterCallback(callbackManager)
            }

            // Registered before the dialog opens, so the forwarded result finds this callback.
            LoginManager.getInstance().registerCallback(callbackManager, callback)
            LoginManager.getInstance().logInWithReadPermissions(
                activity, listOf("public_profile", "email")
            )
        }
    }

    @MainThread
    private suspend fun onLoginSuccess(accessToken: AccessToken): FacebookLoginData? {
        // executeAndWait blocks, so the request runs on the IO dispatcher rather than the caller's
        // main thread.
        return withContext(Dispatchers.IO) {
            logger.debug { "onLoginSuccess: accessToken $accessToken" }
            val bundle = Bundle().apply {
                // The picture field is what yields picture.data.url, which onGraphResponse reads.
                putString("fields", "email, first_name, last_name, picture.width(512).height(512)")
            }
            val graphResponse = GraphRequest(
                accessToken,
                accessToken.userId,
                bundle,
                HttpMethod.GET,
                null,
                null
            ).executeAndWait()

            onGraphResponse(graphResponse, accessToken)
        }
    }

    private fun onGraphResponse(
        response: GraphResponse,
        accessToken: AccessToken
    ): FacebookLoginData? {
        logger.debug { "onGraphResponse: response=$response" }
        // A missing JSON body or first_name gives null, while a missing email is allowed.
        val responseJsonObject = response.jsonObject ?: return null
        val firstName = responseJsonObject.getStringOrNull("first_name") ?: return null
        val email = responseJsonObject.getStringOrNull("email")
        val imageUrl = responseJsonObject
            .optJSONObject("picture")
            ?.optJSONObject("data")
            ?.let { it.getStringOrNull("url") }
        // A missing picture URL throws IllegalArgumentException out of login() instead of
        // returning null.
        requireNotNull(imageUrl) { "no image URL" }

        return FacebookLoginData(accessToken, firstName, email, imageUrl)
    }

    @MainThread
    override fun dispose() {
        // Disposes the scope running the activity-result forwarding started in init.
        coroutineScope.dispose()
    }

    @get:MainThread
    override val isDisposed: Boolean get() = coroutineScope.isDisposed
}

/**
 * Returns null only when the key is absent; a present key is read with getString.
 */
internal fun JSONObject.getStringOrNull(name: String): String? {
    return if (has(name)) {
        getString(name)
    } else {
        null
    }
}
