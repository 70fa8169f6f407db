/*
 * Builds the acknowledgement parameters from the caller's builder and suspends on the billing
 * client's acknowledgePurchase until its result returns.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.acknowledgePurchase

internal suspend fun DefaultBillingManager.acknowledgePurchaseResult(builder: AcknowledgePurchaseParams.Builder): BillingResult = billingClient.acknowledgePurchase(builder.build())
