/*
 * Launches the purchase screen on the given activity with parameters fixed at construction, and
 * returns the BillingResult that the client reports for the launch.
 */
package com.obledex.app.billing.impl

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult

class LaunchBillingFlowCall(
    private val manager: DefaultBillingManager,
    private val activity: Activity,
    private val flowParams: BillingFlowParams,
) {

    suspend operator fun invoke(): BillingResult =
            manager.billingClient.launchBillingFlow(activity, flowParams)
}
