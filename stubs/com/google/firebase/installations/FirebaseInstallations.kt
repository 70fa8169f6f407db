// Stand-in for Firebase Installations (com.google.firebase.installations): no installation is registered, so no token.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task

class FirebaseInstallations private constructor() {
    /** No server issues a token here: the task succeeds without one. */
    fun getToken(forceRefresh: Boolean): Task<InstallationTokenResult> = Task.forResult(null)

    companion object {
        private val instance = FirebaseInstallations()

        @JvmStatic
        fun getInstance(): FirebaseInstallations = instance
    }
}

class InstallationTokenResult(val token: String)
