/*
 * Sorts access levels by expiry time, latest first, by swapping the compared arguments.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.adapty.models.AdaptyProfile
import com.obledex.app.core.utils.epochMillis
import kotlin.comparisons.compareValues

private class AccessLevelExpiryDescendingComparator : Comparator<AdaptyProfile.AccessLevel> {
    /**
     * compareValues ranks null below any value, so with the arguments swapped, levels without a
     * parsed expiry sort last.
     */
    override fun compare(
        o1: AdaptyProfile.AccessLevel,
        o2: AdaptyProfile.AccessLevel
    ) = compareValues(
        parseDateTime(o2.expiresAt)?.epochMillis,
        parseDateTime(o1.expiresAt)?.epochMillis
    )
}
