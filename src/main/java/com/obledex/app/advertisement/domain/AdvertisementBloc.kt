package com.obledex.app.advertisement.domain

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Holding

/**
 * Returns the expiration date of this [Holding] in milliseconds, or `null` if
 * the holding has no valid expiration date or the asset type is not [Asset.AdFree].
 */
private fun Holding.adFreeUntil(): Long? =
    when {
        // The end is date.time plus count, e.g. 1000 + 500 gives 1500; a null date gives null.
        asset != Asset.AdFree -> null
        else -> date?.let { it.time + count }
    }
