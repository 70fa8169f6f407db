// Stand-in for the Adjust SDK (com.adjust.sdk): no Adjust server, so no attribution arrives and events are dropped.
package com.adjust.sdk

import android.content.Context

object Adjust {
    @JvmStatic
    fun initSdk(config: AdjustConfig) = Unit

    @JvmStatic
    fun trackEvent(event: AdjustEvent) = Unit

    @JvmStatic
    fun trackAdRevenue(adRevenue: AdjustAdRevenue) = Unit
}

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    /** No attribution ever arrives from a server here, so the listener is never called. */
    fun setOnAttributionChangedListener(listener: OnAttributionChangedListener) = Unit

    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

fun interface OnAttributionChangedListener {
    fun onAttributionChanged(attribution: AdjustAttribution)
}

class AdjustAttribution(val trackerName: String?)

class AdjustEvent(val eventToken: String)

class AdjustAdRevenue(val source: String) {
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set

    fun setRevenue(revenue: Double, currency: String) {
        this.revenue = revenue
        this.currency = currency
    }
}
