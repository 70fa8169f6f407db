/*
 * Holds each billing screen's root composable as a top-level, argument-free lambda. The view
 * controller factories in this package pass these to composeViewController as content. Each lambda
 * calls exactly one screen composable.
 */
package com.obledex.app.billing

import androidx.compose.runtime.Composable
import com.obledex.app.billing.ui.collectjewels.CollectJewels
import com.obledex.app.billing.ui.funding.FundingScreen
import com.obledex.app.billing.ui.jewelscredit.JewelsCredit
import com.obledex.app.billing.ui.redeemcode.RedeemCode
import com.obledex.app.billing.ui.subscription.Subscription
import com.obledex.app.billing.ui.subscriptiondetails.SubscriptionDetails

internal val lambda1: @Composable () -> Unit = {
    Subscription()
}

internal val lambda2: @Composable () -> Unit = {
    SubscriptionDetails()
}

internal val lambda3: @Composable () -> Unit = {
    RedeemCode()
}

/**
 * The lambda number is the link: lambda3 feeds the redeem-code factory, lambda4 collect-jewels,
 * lambda5 jewels-credit and lambda6 funding. Editing a body changes what that factory shows.
 */
internal val lambda4: @Composable () -> Unit = {
    CollectJewels()
}

internal val lambda5: @Composable () -> Unit = {
    JewelsCredit()
}

internal val lambda6: @Composable () -> Unit = {
    FundingScreen()
}
