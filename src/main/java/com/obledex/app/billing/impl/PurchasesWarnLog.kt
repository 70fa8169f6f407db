/*
 * Builds the warning logged when purchases cannot be checked. It joins three response codes with "
 * / " in a fixed order: the subscription query, then the in-app query, then the in-app history
 * query. The manager's getBillingResponseCode turns each code into text.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.PurchaseHistoryResult
import com.android.billingclient.api.PurchasesResult
import com.obledex.app.core.logging.LogFormatter

internal class PurchasesWarnLog(
    private val manager: DefaultBillingManager,
    private val subs: PurchasesResult,
    private val inApp: PurchasesResult,
    private val inAppHistory: PurchaseHistoryResult
) : (LogFormatter) -> String {

    override fun invoke(warn: LogFormatter): String =
        "unable to check purchases: " +
                "${manager.getBillingResponseCode(subs.billingResult.responseCode)} / " +
                "${manager.getBillingResponseCode(inApp.billingResult.responseCode)} / " +
                "${manager.getBillingResponseCode(inAppHistory.billingResult.responseCode)}"
}
