/*
 * A fixed debug message for consuming the 3 months product; the formatter argument is unused.
 */
package com.obledex.app.billing.impl

import com.obledex.app.core.logging.LogFormatter

internal object ConsumeThreeMonthsLog : (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String = "handlePurchase: consuming 3 months product"
}
