/*
 * Holds two required strings and a flag that defaults to false.
 */
package com.obledex.app.core.components.navigator

data class OfferArgs (
    val paywallType: String,
    val offerName: String,
    val isDummy: Boolean = false,
)
