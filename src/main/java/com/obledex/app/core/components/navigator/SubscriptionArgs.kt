/*
 * Subscription options; every field defaults to null or false, so a no-argument constructor is
 * valid.
 */
package com.obledex.app.core.components.navigator

data class SubscriptionArgs(
    val origin: SubscriptionOrigin? = null,
    val eloPlusRecovery: Boolean = false,
    val withReason: Boolean = false,
    val showSupporter: Boolean = false,
)
