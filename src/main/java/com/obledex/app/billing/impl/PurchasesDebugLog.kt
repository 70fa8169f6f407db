/*
 * Builds a debug message counting the subscription and in-app purchases returned, read from the
 * sizes of the two results' purchase lists.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.PurchasesResult
import com.obledex.app.core.logging.LogFormatter

internal class PurchasesDebugLog(
    private val subs: PurchasesResult,
    private val inApp: PurchasesResult
) : (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "checking for purchases: subs=${subs.purchasesList.size}, inApp=${inApp.purchasesList.size}"
}
