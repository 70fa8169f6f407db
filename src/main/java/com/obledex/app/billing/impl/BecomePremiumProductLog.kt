/*
 * Builds the becomePremium log text that identifies the requested subscription product by its id,
 * with no outcome appended.
 */
package com.obledex.app.billing.impl

import com.obledex.app.billing.domain.repository.SubscriptionProduct
import com.obledex.app.core.logging.LogFormatter

class BecomePremiumProductLog(private val product: SubscriptionProduct) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String = buildString {
        append("becomePremium: productId=")
        append(product.id)
    }
}
