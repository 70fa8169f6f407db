/*
 * Shared building blocks for the subscription screens: an image URI chosen per product, a shaded
 * box with an explanatory text, a footer of action buttons, and the checkout button label. The
 * composables keep no state of their own and report every tap to the caller as a
 * SubscriptionViewModel.Event through onEvent. The label is chosen in a fixed priority: renewal
 * wording when the selected product is the last one bought, then free-trial wording when a trial
 * period is given, otherwise purchase wording.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.billing.domain.models.SubscriptionProducts
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.OutlinedButton
import com.obledex.app.ui.assets.AssetUris

/**
 * The period is checked first and the access level only after it, so a ThreeMonths product gets
 * the same image whatever its access level; any period other than ThreeMonths or Yearly uses the
 * month images.
 */
fun harryUri(product: SubscriptionProduct): String = when (product.period) {
    SubscriptionPeriod.ThreeMonths -> AssetUris.create("subscription/nosub.webp")
    SubscriptionPeriod.Yearly -> when (product.accessLevel) {
        AccessLevel.PremiumSupport -> AssetUris.create("subscription/year_heart.webp")
        else -> AssetUris.create("subscription/year.webp")
    }

    else -> when (product.accessLevel) {
        AccessLevel.PremiumSupport -> AssetUris.create("subscription/month_heart.webp")
        else -> AssetUris.create("subscription/month.webp")
    }
}

@Composable
fun SubscriptionReason(modifier: Modifier = Modifier) {
    // The first padding is an outer margin outside the shaded badge and the second is the inner
    // spacing around the text; swapping their order around background would change which area gets
    // shaded.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 15.dp)
            .background(
                EloTheme.colors.contentColor.copy(alpha = 0.05f),
                EloShapes.badge,
            )
            .padding(horizontal = 30.dp, vertical = 15.dp)
    ) {
        androidx.compose.material.Text(
            text = stringResource(R.string.subscription_reason),
            modifier = Modifier.align(Alignment.Center),
            style = EloTheme.typography.body2,
        )
    }
}

/**
 * The redeem-code button appears only when withRedeemCode is true, and the privacy and restore
 * buttons are always shown; each button sends a single event and does nothing else.
 */
@Composable
fun SubscriptionPrivacyPolicyAndRestorePurchase(
    modifier: Modifier = Modifier,
    withRedeemCode: Boolean = false,
    accessLevel: AccessLevel? = AccessLevel.Premium,
    onEvent: (SubscriptionViewModel.Event) -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start,
    ) {
        if (withRedeemCode) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // The outline color follows the accessLevel argument, which may be null.
                val productColors = SubscriptionProductColors.default(EloTheme.colors)
                OutlinedButton(
                    onClick = { onEvent(SubscriptionViewModel.Event.RedeemCode) },
                    color = productColors.buttonColor(accessLevel).value
                ) {
                    Text(text = "Redeem code")
                }
            }
        }

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            EloTextButton(
                text = stringResource(R.string.subscription_privacy_policy),
                onClick = { onEvent(SubscriptionViewModel.Event.ShowPrivacyPolicy) },
                color = EloTheme.colors.neutralColor,
            )
        }
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            EloTextButton(
                text = stringResource(R.string.subscription_restore_purchase),
                onClick = { onEvent(SubscriptionViewModel.Event.RestorePurchases) },
                color = EloTheme.colors.neutralColor,
            )
        }
    }
}

@Composable
fun checkoutButtonText(state: SubscriptionViewModel.State.Loaded, freeTrialPeriod: String?): String =
    checkoutButtonText(state.selectedProduct, state.subscriptionProducts, freeTrialPeriod)

@Composable
fun checkoutButtonText(
    selectedProduct: SubscriptionProduct,
    subscriptionProducts: SubscriptionProducts,
    freeTrialPeriod: String?
): String = when {
    // Products are matched by id here, so a last product that is a different instance with the
    // same id still counts. This branch comes before the trial check, so a returning buyer sees
    // renewal text even when freeTrialPeriod is set.
    subscriptionProducts.lastProduct?.id == selectedProduct.id -> {
        // If threeMonths or yearly is null, its ?.id gives null and that case is skipped, so the
        // monthly text is used.
        when (selectedProduct.id) {
            subscriptionProducts.threeMonths?.id -> stringResource(R.string.subscription_renew_three_months_pass)
            subscriptionProducts.yearly?.id -> stringResource(R.string.subscription_renew_yearly_subscription)
            else -> stringResource(R.string.subscription_renew_monthly_subscription)
        }
    }

    freeTrialPeriod != null -> {
        // freeTrialPeriod is passed as the format argument of the chosen string resource.
        stringResource(
            when {
                // Products are compared by reference (===), so an equal but separate instance of
                // yearly or threeMonths falls through to the monthly text.
                selectedProduct === subscriptionProducts.yearly -> R.string.subscription_test_yearly_subscription
                selectedProduct === subscriptionProducts.threeMonths -> R.string.subscription_test_three_months
                else -> R.string.subscription_test_monthly_subscription
            },
            freeTrialPeriod
        )
    }

    else -> {
        // Unlike the trial branch, this when compares with equals, so an equal product that is a
        // separate instance still matches.
        when (selectedProduct) {
            subscriptionProducts.yearly -> stringResource(R.string.subscription_buy_yearly_subscription)
            subscriptionProducts.threeMonths -> stringResource(R.string.subscription_test_three_months)
            else -> stringResource(R.string.subscription_buy_monthly_subscription)
        }
    }
}
