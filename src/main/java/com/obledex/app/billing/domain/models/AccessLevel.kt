/*
 * The two tiers of paid access that an AccessStatus describes.
 */
package com.obledex.app.billing.domain.models

enum class AccessLevel {
    Premium,
    PremiumSupport
}
