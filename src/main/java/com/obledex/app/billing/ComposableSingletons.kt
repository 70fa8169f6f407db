/*
 * Keeps one shared composable lambda for each billing screen, created once when the object is
 * first used, so each screen can be handed over as a ready Function2<Composer, Int, Unit> instead
 * of as a new lambda. Every entry wraps a call to one screen with composableLambdaInstance,
 * passing its own integer key and false for tracking.
 */
package com.obledex.app.billing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.obledex.app.billing.ui.collectjewels.CollectJewels
import com.obledex.app.billing.ui.funding.FundingScreen
import com.obledex.app.billing.ui.jewelscredit.JewelsCredit
import com.obledex.app.billing.ui.redeemcode.RedeemCode
import com.obledex.app.billing.ui.subscription.Subscription
import com.obledex.app.billing.ui.subscriptiondetails.SubscriptionDetails

/**
 * Shared composable lambdas for the billing screens.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletons_BillingModuleKt {
    /**
     * The cast exposes the composer and changed-flags parameters, so callers invoke the lambda as
     * (composer, flags). All six keys in this object are distinct.
     */
    internal val `lambda$190037112` = composableLambdaInstance(190037112, false) @Composable {
        Subscription()
    } as Function2<Composer, Int, Unit>

    internal val `lambda$1312316311` = composableLambdaInstance(1312316311, false) @Composable {
        SubscriptionDetails()
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-1860371786` = composableLambdaInstance(-1860371786, false) @Composable {
        RedeemCode()
    } as Function2<Composer, Int, Unit>

    internal val `lambda$-738092587` = composableLambdaInstance(-738092587, false) @Composable {
        CollectJewels()
    } as Function2<Composer, Int, Unit>

    internal val `lambda$384186612` = composableLambdaInstance(384186612, false) @Composable {
        JewelsCredit()
    } as Function2<Composer, Int, Unit>

    /**
     * Like the other entries, this passes no arguments, so the screen runs on its own parameter
     * defaults, if it has any.
     */
    internal val `lambda$1506465811` = composableLambdaInstance(1506465811, false) @Composable {
        FundingScreen()
    } as Function2<Composer, Int, Unit>
}
