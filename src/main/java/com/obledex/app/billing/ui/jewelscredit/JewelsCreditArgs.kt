/*
 * Holds a jewel amount and an optional reason, which defaults to null.
 */
package com.obledex.app.billing.ui.jewelscredit

data class JewelsCreditArgs(
    val jewels: Int,
    val reason: Reason? = null,
) {
    enum class Reason {
        MatchRefund,
        JewelsPoolCancelled,
    }
}
