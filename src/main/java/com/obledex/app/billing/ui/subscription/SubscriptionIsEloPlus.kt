/*
 * Renders, as one lazily built column, the subscription screen for the state in which the user
 * already holds the plus level. The headline depends on the state's access level. Whether
 * supporter subscriptions are present chooses between two layouts: a product comparison with a
 * checkout button, or a fixed image-and-benefits pair. User actions reach the view model only
 * through handleEvent, so this composable only reads state and never changes it. A
 * funding-progress block closes the list, but only when that data exists.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.ui.common.iconInlineContent
import com.obledex.app.billing.ui.common.rememberAnnotatedStringWithIcons
import com.obledex.app.billing.ui.common.FundingProgress
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTheme

@Composable
fun SubscriptionIsEloPlus(
    viewModel: SubscriptionViewModel,
    state: SubscriptionViewModel.State.IsEloPlus,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 50.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Stable string keys let the LazyColumn keep each item's identity across recompositions,
        // even as the branches below add or drop items.
        item("headline") {
            Text(
                text = when (state.accessLevel) {
                    // Only PremiumSupport gets the headline built by
                    // rememberAnnotatedStringWithIcons, whose placeholders iconInlineContent fills
                    // in below. Every other level gets a plain AnnotatedString with no
                    // annotations, so no inline content is substituted into it.
                    AccessLevel.PremiumSupport -> rememberAnnotatedStringWithIcons(stringResource(id = R.string.subscription_is_elo_supporter_headline))
                    else -> AnnotatedString(stringResource(id = R.string.subscription_is_elo_plus_headline))
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                style = EloTheme.typography.subtitle1,
                textAlign = TextAlign.Center,
                inlineContent = iconInlineContent,
            )
        }

        // Inside this branch supporterSubscriptions is smart-cast to non-null, which the product
        // comparison relies on.
        if (state.supporterSubscriptions != null) {
            item("info_text", content = ComposableSingletonsSubscriptionIsEloPlusKt.priceTextLambda)

            item("products") {
                // With no product chosen yet, the monthly product is passed as the selection, so
                // the comparison always has one selected. Remembering handleEvent under viewModel
                // keeps the same function reference across recompositions; a new viewModel yields
                // a new one.
                SubscriptionProductsComparison(
                    isTab = viewModel.isTab,
                    selectedProduct = state.selectedProduct ?: state.supporterSubscriptions.monthly,
                    subscriptionProducts = state.supporterSubscriptions,
                    modifier = Modifier
                        .padding(top = 24.dp)
                        .animateContentSize(),
                    onEvent = remember(viewModel) { viewModel::handleEvent },
                )
            }

            item("checkout") {
                Column(
                    modifier = Modifier.padding(top = 30.dp, bottom = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(id = R.string.subscription_is_elo_plus_checkout_disabled),
                        modifier = Modifier.padding(horizontal = 30.dp),
                        style = EloTheme.typography.caption,
                        color = EloTheme.colors.contentColor,
                        textAlign = TextAlign.Center,
                    )

                    // The button spins while state.checkingOut is true. Its click sends
                    // Event.Checkout through a lambda remembered per viewModel.
                    EloButton(
                        onClick = remember(viewModel) { { viewModel.handleEvent(SubscriptionViewModel.Event.Checkout) } },
                        spinning = state.checkingOut,
                        content = ComposableSingletonsSubscriptionIsEloPlusKt.checkoutButtonLambda,
                    )
                }
            }
        } else {
            // Without supporter products, both items come from fixed lambdas and read nothing from
            // state.
            item("image", content = ComposableSingletonsSubscriptionIsEloPlusKt.starImageLambda)

            item("benefits", content = ComposableSingletonsSubscriptionIsEloPlusKt.benefitsButtonLambda)
        }

        // This item follows either branch, so it is always shown.
        item("play_store", content = ComposableSingletonsSubscriptionIsEloPlusKt.subManagementLambda)

        if (state.fundingProgress != null) {
            // The divider and the progress share one item, so they appear and disappear together
            // with fundingProgress, which is smart-cast to non-null here.
            item("hearts_count") {
                EloDivider(modifier = Modifier.padding(vertical = 20.dp))
                FundingProgress(fundingProgress = state.fundingProgress)
            }
        }
    }
}
