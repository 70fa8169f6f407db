/*
 * Models whether a subscription is in force; Active carries its period, an optional expiry, and
 * renewal and refund flags.
 */
package com.obledex.app.billing.domain.models

import org.threeten.bp.ZonedDateTime

sealed interface SubscriptionStatus {
    data class Active(
        val expiresAt: ZonedDateTime? = null,
        val willRenew: Boolean = false,
        val isRefund: Boolean = false,
        val type: SubscriptionPeriod
    ) : SubscriptionStatus

    object Inactive : SubscriptionStatus
}
