/*
 * A single shared object, since this message has no variable parts, logging that the billing flow
 * is being launched.
 */
package com.obledex.app.billing.impl

import com.obledex.app.core.logging.LogFormatter

object BecomePremiumFlowLog : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String = "becomePremium: launching billing flow"
}
