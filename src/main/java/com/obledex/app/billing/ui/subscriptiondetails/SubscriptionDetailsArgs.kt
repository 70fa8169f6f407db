/*
 * Screen arguments whose defaults mean no welcome jewels and a non-supporter.
 */
package com.obledex.app.billing.ui.subscriptiondetails

data class SubscriptionDetailsArgs(
    val welcomeJewels: Int? = null,
    val isSupporter: Boolean = false
)
