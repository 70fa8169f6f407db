// Stand-in for the Facebook SDK's login (com.facebook.login): there is no Facebook login, so every login ends as cancelled.
package com.facebook.login

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginManager private constructor() {
    private val callbacks = mutableMapOf<CallbackManager, FacebookCallback<LoginResult>>()

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbacks[callbackManager] = callback
    }

    fun unregisterCallback(callbackManager: CallbackManager) {
        callbacks.remove(callbackManager)
    }

    /** No login screen can be shown: the registered callbacks hear that the user cancelled. */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        callbacks.values.toList().forEach { it.onCancel() }
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}

class LoginResult(val accessToken: AccessToken, val recentlyGrantedPermissions: Set<String> = emptySet())
