/*
 * Lists the paywall variants, each tied to the asset it sells and the access level it grants.
 */
package com.obledex.app.billing.domain.models

enum class PaywallType(val asset: Asset, val accessLevel: AccessLevel?) {
    EloPlus(Asset.EloPlus, AccessLevel.Premium),

    EloPlusRecovery(Asset.EloPlus, AccessLevel.Premium),
    EloPlusPausePromotion(Asset.EloPlus, AccessLevel.Premium),

    Support(Asset.EloPlus, AccessLevel.PremiumSupport),

    SupportRecovery(Asset.EloPlus, AccessLevel.PremiumSupport),

    /**
     * The jewel variants sell the Jewel asset and carry no access level.
     */
    Jewels(Asset.Jewel, null),

    JewelsWelcome(Asset.Jewel, null),

    JewelsAnniversary(Asset.Jewel, null),
}
