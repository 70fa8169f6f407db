/*
 * Paywall kind with its products and optional remote configuration values.
 */
package com.obledex.app.billing.domain.models

data class Paywall(
    val type: PaywallType,
    val products: List<Product>,
    val remoteConfig: Map<String, Any> = emptyMap<String, Any>(),
)
