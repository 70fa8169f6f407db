/*
 * Builds a debug log line, only when invoked, listing each returned detail's SKU joined by ", ",
 * then the configured monthly, yearly and three-month product IDs.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.SkuDetails
import com.obledex.app.core.logging.LogFormatter

private class QueryBillingProductsDebugMessage(private val skuDetailsList: List<SkuDetails>, private val configuration: BillingConfiguration) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String =
        "queryBillingProducts: ${skuDetailsList.joinToString { it.sku }} (${configuration.monthlyProductId}, ${configuration.yearlyProductId}, ${configuration.threeMonthsProductId})"
}
