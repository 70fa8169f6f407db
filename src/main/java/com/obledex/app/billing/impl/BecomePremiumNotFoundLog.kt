/*
 * Builds the becomePremium log text for a requested subscription product that was not found,
 * naming the product only by its id.
 */
package com.obledex.app.billing.impl

import com.obledex.app.billing.domain.repository.SubscriptionProduct
import com.obledex.app.core.logging.LogFormatter

class BecomePremiumNotFoundLog(private val product: SubscriptionProduct) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String = buildString {
        append("becomePremium: productId=")
        append(product.id)
        append(" -> product not found")
    }
}
