/*
 * Reacts to each billing connection status code it collects. Any code other than OK is logged, the
 * connection is restarted, and the collector then suspends before it takes the next value. OK is
 * logged and triggers a purchase check. The wait grows with the shared counter, which this class
 * only ever increments.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.BillingClient
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class BillingConnectionCollector(
        private val manager: DefaultBillingManager,
        private val count: Ref.IntRef,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        if (value != BillingClient.BillingResponseCode.OK) {
            manager.logger.info {
                "onBillingClientDisconnected: ${manager.getBillingResponseCode(value)}; count=${count.element}"
            }
            // reconnect, waiting one second longer after each attempt
            manager.billingClient.startConnection(manager.billingClientStateListener)
            // Post-increment, so with the counter at 0 the waits are 0 s, then 1 s, then 2 s.
            delay((count.element++).seconds)
        } else {
            manager.logger.info { "onBillingClientConnected" }
            // A failed purchase check is caught and logged, so the error does not propagate out of
            // emit.
            runCatching { manager.doCheckPurchases() }.onFailure { cause ->
                manager.logger.error(cause) { "unable to check purchases" }
            }
        }
    }
}
