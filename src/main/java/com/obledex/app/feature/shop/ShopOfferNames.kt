/*
 * Names the two shop offers, lists them together, and maps an offer name to its jewels paywall
 * type; any other name yields null.
 */
package com.obledex.app.feature.shop

import com.obledex.app.billing.domain.models.PaywallType

object ShopOfferNames {
    const val WelcomeOffer = "welcomeOffer"
    const val AnniversaryOffer = "anniversaryOffer"

    val list = listOf(WelcomeOffer, AnniversaryOffer)

    fun paywallTypeForOffer(offerName: String): PaywallType? = when (offerName) {
        WelcomeOffer -> PaywallType.JewelsWelcome
        AnniversaryOffer -> PaywallType.JewelsAnniversary
        else -> null
    }
}
