/*
 * Plain value holding a subscription's nullable expiry, its renewal and refund flags, and its
 * period type, with no Moshi annotation.
 */
package com.obledex.app.billing.data.models

import com.obledex.app.billing.domain.models.SubscriptionPeriod
import org.threeten.bp.ZonedDateTime

data class ShopSubscription(
    val expiresAt: ZonedDateTime?,
    val willRenew: Boolean,
    val isRefund: Boolean,
    val type: SubscriptionPeriod
)
