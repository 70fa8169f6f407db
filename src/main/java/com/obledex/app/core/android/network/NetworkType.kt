/*
 * Transport kinds that NetworkObserver reports for an available network.
 */
package com.obledex.app.core.android.network

enum class NetworkType {

    WIFI,
    CELLULAR,
    ETHERNET,
    UNKNOWN
}
