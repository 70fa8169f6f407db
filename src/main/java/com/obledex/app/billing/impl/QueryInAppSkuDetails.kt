/*
 * Hands the in-app SKU detail query for this configuration to queryInApp.
 */
package com.obledex.app.billing.impl

internal suspend fun DefaultBillingManager.queryInAppSkuDetails(configuration: BillingConfiguration) = queryInApp(configuration)
