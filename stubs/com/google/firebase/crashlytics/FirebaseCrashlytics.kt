// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): logs and non-fatal reports are dropped, nothing is sent.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    fun log(message: String) = Unit

    fun recordException(throwable: Throwable) = Unit

    fun setCustomKey(key: String, value: String) = Unit

    fun setUserId(identifier: String) = Unit

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
