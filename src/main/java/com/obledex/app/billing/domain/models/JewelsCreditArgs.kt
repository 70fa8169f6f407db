/*
 * Jewel amount to credit, with an optional reason for the credit.
 */
package com.obledex.app.billing.domain.models

data class JewelsCreditArgs(val jewels: Int, val reason: Reason? = null) {
    enum class Reason { MatchRefund, JewelsPoolCancelled }
}
