/*
 * Signs a user in with Facebook and returns their basic profile. If an access token is already
 * present it is reused; otherwise the Facebook login screen is launched from the host activity.
 * Either way, the token is used for a Graph API request whose JSON becomes FacebookLoginData. A
 * coroutine started at construction forwards the activity's results into the shared callback
 * manager, and dispose stops that forwarding.
 */
package com.obledex.app.screens.signupsignin.model

import android.app.Activity
import android.os.Bundle
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.Disposable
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
    private val logger = EloLogger()

    /**
     * Shared by the result-forwarding collector in init and the login callback registration, so
     * login outcomes reach the callback.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    private val coroutineScope = DisposableCoroutineScope(
        SupervisorJob() + CoroutineName("facebook_login")
    )

    init {
        // Forward activity results to the Facebook callback manager
        coroutineScope.launch {
            eloActivity.activityResults.collect { result ->
                logger.debug { "onActivityResult: $result" }
                callbackManager.onActivityResult(result.requestCode, result.resultCode, result.data)
            }
        }
    }

    /**
     * Returns null when there is no usable Activity, the user cancels, or the profile response
     * lacks a JSON body or first name.
     */
    suspend fun login(): FacebookLoginData? {
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) return onLoginSuccess(accessToken)
        val activity = eloActivity.activity as? Activity ?: return null
        return login(activity)?.accessToken?.let { onLoginSuccess(it) }
    }

    private suspend fun login(activity: Activity) = suspendCancellableCoroutine<LoginResult?> { continuation ->
        val callback = object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // The isCompleted guards ignore any later callback once the continuation has
                // already been resumed or cancelled.
                if (!continuation.isCompleted) continuation.resume(result)
            }

            override fun onCancel() {
                logger.debug { "login.onCancel" }
                if (!continuation.isCompleted) continuation.resume(null)
            }

            override fun onError(error: FacebookException) {
                logger.debug(error) { "login.onError" }
                // Cancels the continuation with the error, so the suspended caller fails instead
                // of receiving a result.
                if (!continuation.isCompleted) continuation.cancel(error)
            }
        }

        // Unregisters the callback only when the waiting coroutine is cancelled; a success or user
        // cancel leaves it registered.
        continuation.invokeOnCancellation {
            LoginManager.getInstance().unregisterCallback(callbackManager)
        }

        // Registered before the login screen starts, so the callback is in place when the
        // forwarded activity result arrives.
        LoginManager.getInstance().registerCallback(callbackManager, callback)
        LoginManager.getInstance().logInWithReadPermissions(
            activity,
            listOf("public_profile", "email")
        )
    }

    /**
     * executeAndWait blocks the thread, so the request runs on the IO dispatcher.
     */
    private suspend fun onLoginSuccess(accessToken: AccessToken) = withContext(Dispatchers.IO) {
        logger.debug { "onLoginSuccess: accessToken $accessToken" }

        // Requests a 512 by 512 profile picture along with the name and email fields.
        val fields = "email, first_name, last_name, picture.width(512).height(512)"
        val parameters = Bundle().apply { putString("fields", fields) }
        val response = GraphRequest(
            accessToken, accessToken.userId, parameters, HttpMethod.GET
        ).executeAndWait()

        onGraphResponse(response, accessToken)
    }

    private fun onGraphResponse(response: GraphResponse, accessToken: AccessToken): FacebookLoginData? {
        logger.debug { "onGraphResponse: response=$response" }

        // A missing body or first name yields null and a missing email stays null, but a missing
        // picture URL throws IllegalArgumentException.
        val jsonObject = response.jsonObject ?: return null
        val firstName = jsonObject.getStringOrNull("first_name") ?: return null
        val email = jsonObject.getStringOrNull("email")
        val imageUrl = jsonObject
            .optJSONObject("picture")
            ?.optJSONObject("data")
            ?.getStringOrNull("url")
            ?: throw IllegalArgumentException("no image URL")

        return FacebookLoginData(
            token = accessToken,
            firstName = firstName,
            email = email,
            imageUrl = imageUrl
        )
    }

    override val isDisposed get() = coroutineScope.isDisposed

    /**
     * Disposing cancels the collector started in init, so later activity results are no longer
     * forwarded.
     */
    override fun dispose() {
        coroutineScope.dispose()
    }
}

/**
 * Checks has() first because getString throws for a missing key.
 */
private fun JSONObject.getStringOrNull(name: String): String? {
    return if (has(name)) getString(name) else null
}
