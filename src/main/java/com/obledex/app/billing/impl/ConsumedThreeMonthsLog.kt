/*
 * Builds the debug message reporting the consume result for the 3 months product, using the
 * manager's getBillingResponseCode to turn the response code into text.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.ConsumeResult
import com.obledex.app.core.logging.LogFormatter

internal class ConsumedThreeMonthsLog(
    private val manager: DefaultBillingManager,
    private val result: ConsumeResult
) : (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "handlePurchase: consumed 3 months product -> ${manager.getBillingResponseCode(result.billingResult.responseCode)}"
}
