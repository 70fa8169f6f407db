/*
 * Connectivity result: either Available carrying a NetworkType, or the Unavailable singleton.
 */
package com.obledex.app.core.android.network

sealed class NetworkState {

    data class Available(
        val type: NetworkType
    ) : NetworkState()

    object Unavailable : NetworkState() {

        override fun toString() = "Unavailable"
    }
}
