/*
 * Provides two prebuilt composable lambdas for a subscription screen: a lazy-list item that shows
 * SubscriptionReason, and a headline whose text depends on a Boolean, for use as AnimatedContent
 * content.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.obledex.app.billing.R
import com.obledex.app.compose.ui.EloTheme

@Suppress("FunctionName")
internal object ComposableSingletonsSubscriptionScreenVariantKt {

    val reasonLambda: @Composable LazyItemScope.() -> Unit =
        {
            SubscriptionReason()
        }

    /**
     * AnimatedContent passes its target state in as variant2: true picks the variant 2 headline
     * string and false the variant 1 string, both drawn full width, centered, in h5.
     */
    val headlineLambda: @Composable AnimatedContentScope.(Boolean) -> Unit =
        { variant2 ->
            Text(
                if (variant2) stringResource(R.string.subscription_headline_variant_2) else stringResource(R.string.subscription_headline_variant_1),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.h5,
                color = EloTheme.colors.contentColor,
            )
        }
}
