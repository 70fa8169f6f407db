/*
 * Turns the billing client's setup and disconnect callbacks into Int status codes for the
 * manager's status flow.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Пересылает состояние подключения в [DefaultBillingManager.billingClientStatus].
 */
class BillingStatusListener(
    private val manager: DefaultBillingManager,
) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // tryEmit does not suspend; whether a value is kept when the flow cannot take it depends
        // on how billingClientStatus is configured.
        manager.billingClientStatus.tryEmit(billingResult.responseCode)
    }

    override fun onBillingServiceDisconnected() {
        // A disconnect supplies no BillingResult, so SERVICE_DISCONNECTED is emitted as the code.
        manager.billingClientStatus.tryEmit(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
    }
}
