// Stand-in for the Facebook SDK's app events (com.facebook.appevents): events are dropped, nothing is sent.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency
import java.util.UUID

class AppEventsLogger private constructor() {
    fun logEvent(eventName: String) = Unit

    fun logEvent(eventName: String, parameters: Bundle?) = Unit

    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle?) = Unit

    companion object {
        private const val PREFERENCES = "com.facebook.sdk.appEventPreferences"
        private const val DEVICE_GUID = "anonymousAppDeviceGUID"

        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger()

        /** A random id made on first use and kept in the app's preferences, as an install-wide id. */
        @JvmStatic
        fun getAnonymousAppDeviceGUID(context: Context): String {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            return preferences.getString(DEVICE_GUID, null)
                ?: "XZ${UUID.randomUUID()}".also { preferences.edit().putString(DEVICE_GUID, it).apply() }
        }
    }
}

object AppEventsConstants {
    const val EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved"
    const val EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_tutorial_completion"
    const val EVENT_PARAM_LEVEL = "fb_level"
    const val EVENT_PARAM_SUCCESS = "fb_success"
}
