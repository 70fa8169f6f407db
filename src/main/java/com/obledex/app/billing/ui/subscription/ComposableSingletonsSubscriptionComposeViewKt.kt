/*
 * Keeps four prebuilt composable lambdas for lazy-list items, each drawing one subscription
 * benefit by passing a headline string resource and its appendix resource to Benefit.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.obledex.app.billing.R

@Suppress("FunctionName")
internal object ComposableSingletonsSubscriptionComposeViewKt {
    /**
     * Each lambda is stored as a val on the object, so the same instance is reused on every
     * composition rather than being rebuilt.
     */
    val benefit1Lambda: @Composable LazyItemScope.() -> Unit = { Benefit(R.string.subscription_benefit_1, R.string.subscription_benefit_1_appendix) }
    val benefit2Lambda: @Composable LazyItemScope.() -> Unit = { Benefit(R.string.subscription_benefit_2, R.string.subscription_benefit_2_appendix) }
    val benefit3Lambda: @Composable LazyItemScope.() -> Unit = { Benefit(R.string.subscription_benefit_3, R.string.subscription_benefit_3_appendix) }
    val benefit4Lambda: @Composable LazyItemScope.() -> Unit = { Benefit(R.string.subscription_benefit_4, R.string.subscription_benefit_4_appendix) }
}
