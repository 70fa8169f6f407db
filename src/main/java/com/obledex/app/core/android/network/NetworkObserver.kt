/*
 * Publishes the device's internet connectivity as a StateFlow of NetworkState, starting at
 * Unavailable. Two things lead to update: connectivity callbacks for cellular, ethernet or wifi
 * networks that have internet capability, and each Resumed state of the application lifecycle.
 * update reads the active network's capabilities and writes either Available with a type or
 * Unavailable. Callbacks go through scheduleUpdate, which cancels any pending job and waits 100
 * ms, so a burst of callbacks yields a single read. collect, value and replayCache all delegate to
 * the backing state.
 */
package com.obledex.app.core.android.network

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.logging.EloLogger
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class NetworkObserver(
    private val connectivityManager: ConnectivityManager?,
    private val applicationScope: ApplicationScope,
    private val applicationLifecycle: ApplicationLifecycle
) : StateFlow<NetworkState> {

    private val logger = EloLogger()
    /**
     * Collectors see Unavailable until the first update runs, even if a network is already up.
     */
    private val state = MutableStateFlow<NetworkState>(NetworkState.Unavailable)
    /**
     * Holds the pending delayed update from scheduleUpdate so that a newer callback can cancel it
     * before it runs.
     */
    private var job: Job? = null

    init {
        // The request only decides which networks trigger callbacks. update reads the system's
        // active network, not the network passed to the callback.
        val request = NetworkRequest.Builder().apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }.build()

        // Each Resumed value runs update at once, without the 100 ms delay.
        applicationLifecycle
            .filter { it == EloLifecycle.State.Resumed }
            .onEach { update() }
            .launchIn(applicationScope)

        // With a null connectivityManager no callback is registered, so only Resumed events call
        // update, and each of those writes Unavailable.
        connectivityManager?.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                logger.debug { "onAvailable: $network" }
                scheduleUpdate()
            }

            // The blocked status, link property and losing callbacks only log and never schedule
            // an update.
            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                logger.debug { "onBlockedStatusChanged: $network blocked=$blocked" }
                super.onBlockedStatusChanged(network, blocked)
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                logger.debug { "onCapabilitiesChanged: $network $networkCapabilities" }
                scheduleUpdate()
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                logger.debug { "onLinkPropertiesChanged: $network" }
            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                logger.debug { "onLosing: $network" }
            }

            override fun onLost(network: Network) {
                logger.debug { "onLost: $network" }
                scheduleUpdate()
            }

            override fun onUnavailable() {
                logger.debug { "onUnailable" }
                scheduleUpdate()
            }
        })
    }

    /**
     * Delegates to the backing flow, which never completes normally, hence the Nothing return
     * type.
     */
    override suspend fun collect(collector: FlowCollector<NetworkState>): Nothing {
        state.collect(collector)
    }

    override val replayCache: List<NetworkState>
        get() = state.replayCache

    override val value: NetworkState
        get() = state.value

    /**
     * Debounces callbacks. For example, onAvailable followed by onCapabilitiesChanged 30 ms later
     * cancels the first job, so one update runs about 100 ms after the second callback.
     */
    private fun scheduleUpdate() {
        job?.cancel()
        job = applicationScope.launch {
            delay(SCHEDULE_DELAY)
            update()
        }
    }

    private fun update() {
        val activeNetwork = connectivityManager?.activeNetwork
        // A null at any step, such as no active network or no capabilities, makes type null and
        // the state Unavailable.
        val networkCapabilities = activeNetwork?.let { connectivityManager?.getNetworkCapabilities(it) }
        val type = networkCapabilities?.let { getType(it) }
        if (type != null) {
            logger.debug { "update: type=$type" }
            state.value = NetworkState.Available(type)
        } else {
            logger.debug { "update: unavailable" }
            state.value = NetworkState.Unavailable
        }
    }

    /**
     * Check order settles overlaps: a network with both wifi and cellular transports maps to WIFI.
     * Internet without any of the three transports gives UNKNOWN, and no internet capability gives
     * null.
     */
    private fun getType(networkCapabilities: NetworkCapabilities): NetworkType? {
        return if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            null
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            NetworkType.WIFI
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            NetworkType.ETHERNET
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            NetworkType.CELLULAR
        } else {
            NetworkType.UNKNOWN
        }
    }

    companion object {

        private val SCHEDULE_DELAY = 100.toDuration(DurationUnit.MILLISECONDS)
    }
}
