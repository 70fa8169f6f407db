/*
 * Holds whether an access tier is active, when it expires and whether it renews; Inactive is a
 * Premium status that leaves every other field at its default.
 */
package com.obledex.app.billing.domain.models

import org.threeten.bp.ZonedDateTime

data class AccessStatus(
    val level: AccessLevel,
    val isActive: Boolean = false,
    val expiresAt: ZonedDateTime? = null,
    val willRenew: Boolean = false
) {
    companion object {
        val Inactive = AccessStatus(
            level = AccessLevel.Premium
        )
    }
}
