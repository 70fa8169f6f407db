// Stand-in for Google Play services' availability check (com.google.android.gms.common): there are no Play services here.
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SERVICE_MISSING

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}
