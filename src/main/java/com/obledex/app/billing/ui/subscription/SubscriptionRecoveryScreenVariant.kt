/*
 * Renders the subscription recovery screen from a loaded subscription state: a weighted scrolling
 * list fills the space above a raised surface that holds the checkout and continue-without
 * buttons. The header text, the product cards and the checkout label are all chosen from
 * state.subscriptionProducts and state.selectedProduct. User actions travel back to the view model
 * as SubscriptionViewModel events through one remembered handler. The screen keeps no selection of
 * its own: a card or checkbox tap sends ProductSelected, and the selected outline, checkbox and
 * checkout label follow whatever state.selectedProduct the next state carries.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.billing.ui.asString
import com.obledex.app.billing.ui.common.iconInlineContent
import com.obledex.app.billing.ui.common.rememberAnnotatedStringWithIcons
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.animation.Crossfade
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.calculateDefaultWidthFraction
import com.obledex.app.compose.ui.clickableNoIndication

/**
 * Subscription recovery screen with a scrolling product list and the checkout buttons pinned to the bottom
 */
@Composable
fun SubscriptionRecoveryScreenVariant(
    viewModel: SubscriptionViewModel,
    state: SubscriptionViewModel.State.Loaded,
    modifier: Modifier = Modifier
) {
    // Keyed on viewModel so the same function reference survives recomposition; it is passed to
    // every product item and to the restore/privacy row, and the lambdas remembered from it stay
    // valid only while the view model does not change.
    val onEvent = remember(viewModel) { viewModel::handleEvent }

    Column(modifier) {
        // weight(1f) gives the list only the height left after the bottom surface has been
        // measured, so the buttons stay pinned and only the list scrolls.
        LazyColumn(
            contentPadding = PaddingValues(bottom = 20.dp),
            verticalArrangement = Arrangement.Center,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .fillMaxWidth(calculateDefaultWidthFraction())
                .weight(1f)
        ) {
            item(key = "header") {
                Text(
                    text = when {
                        // The branches are tried in order, so a last product that is the
                        // three-month product gets the pass message even if its access level is
                        // PremiumSupport.
                        state.subscriptionProducts.lastProduct?.id == state.subscriptionProducts.threeMonths?.id -> {
                            AnnotatedString(stringResource(R.string.subscription_three_month_pass_expired))
                        }

                        state.subscriptionProducts.lastProduct?.accessLevel == AccessLevel.PremiumSupport -> {
                            // Only this branch parses icons into the text; iconInlineContent,
                            // passed below, supplies the inline content those icons refer to,
                            // while the plain AnnotatedString branches carry no icons.
                            rememberAnnotatedStringWithIcons(stringResource(R.string.subscription_support_subscription_expired))
                        }

                        else -> AnnotatedString(stringResource(R.string.subscription_subscription_expired))
                    },
                    color = EloTheme.colors.contentColor,
                    inlineContent = iconInlineContent,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.h5,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 15.dp)
                        .padding(horizontal = 30.dp)
                )
            }

            item(key = "headline") {
                Text(
                    stringResource(R.string.subscription_testing_period_ended_headline),
                    color = if (state.eloPlusRecovery) EloTheme.colors.neutralDarkColor else LocalContentColor.current,
                    textAlign = TextAlign.Center,
                    style = if (state.eloPlusRecovery) EloTheme.typography.body2 else EloTheme.typography.subtitle1,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 30.dp, end = 30.dp, top = 15.dp, bottom = 12.dp)
                )
            }

            benefits(state.tryEloPlus, false)

            // Each product adds its own lazy item; the first card gets 30dp of space above it to
            // separate it from the benefits, and later cards get 12dp. The savings map is looked
            // up by period, so a period with no entry passes null and its card shows no badge.
            state.subscriptionProducts.sortedProducts.forEachIndexed { index, product ->
                subscriptionProduct(
                    product,
                    state,
                    onEvent,
                    Modifier
                        .padding(top = if (index > 0) 12.dp else 30.dp),
                    state.subscriptionProducts.savings[product.period],
                )
            }

            item(key = "buttons") {
                SubscriptionPrivacyPolicyAndRestorePurchase(
                    onEvent = onEvent,
                    accessLevel = state.selectedProduct.accessLevel,
                    modifier = Modifier.padding(top = 24.dp)
                )
            }
        }

        EloSurface(
            elevation = 10.dp,
            modifier = Modifier
                .fillMaxWidth()
        ) {

            // While a checkout is in progress the whole button area is wrapped by the busy
            // indicator.
            BusyIndicator(busy = state.checkingOut) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp)
                ) {

                    // Keyed on the selected product, so choosing another card fades the old button
                    // label out and the new one in over the same 500ms with linear easing.
                    Crossfade(
                        targetState = state.selectedProduct,
                        animationSpec = {
                            fadeIn(tween(500, easing = LinearEasing)) togetherWith
                                fadeOut(tween(500, easing = LinearEasing))
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { product ->
                        val context = LocalContext.current
                        // Keyed only on freeTrialPeriod, so the trial text is rebuilt only when
                        // the trial period changes; it is null when the product has no free trial.
                        val trialDescription =
                            remember(product.freeTrialPeriod) {
                                product.freeTrialPeriod?.asString(context)
                            }
                        val buttonText = checkoutButtonText(
                            product,
                            state.subscriptionProducts,
                            trialDescription
                        )
                        Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The checkout event carries no product; the view model acts on its
                            // own selected product when it handles Checkout.
                            val event = remember(onEvent) {
                                { onEvent(SubscriptionViewModel.Event.Checkout) }
                            }
                            EloButton(
                                text = buttonText,
                                onClick = event,
                            )
                        }
                    }

                    // Keyed on viewModel and sent straight to handleEvent rather than through
                    // onEvent; either way the event reaches the same view model.
                    EloTextButton(
                        onClick = remember(viewModel) {
                            { viewModel.handleEvent(SubscriptionViewModel.Event.ContinueWithoutEloPlus) }
                        },
                        color = EloTheme.colors.contentColor,
                        modifier = Modifier.padding(top = 6.dp, bottom = 6.dp)
                    ) {
                        Text(
                            text = if (state.subscriptionProducts.lastProduct?.accessLevel == AccessLevel.PremiumSupport) {
                                rememberAnnotatedStringWithIcons(stringResource(R.string.subscription_continue_without_support))
                            } else {
                                AnnotatedString(stringResource(R.string.subscription_continue_without_elo_plus))
                            },
                            inlineContent = iconInlineContent
                        )
                    }
                }
            }
        }
    }
}

/**
 * Adds one lazy item per product. Its key is built from the period alone, so two products with the
 * same period would produce duplicate keys, which LazyColumn does not allow.
 */
private fun LazyListScope.subscriptionProduct(
    product: SubscriptionProduct,
    state: SubscriptionViewModel.State.Loaded,
    onEvent: (SubscriptionViewModel.Event) -> Unit,
    modifier: Modifier = Modifier,
    savingsPercent: Int? = null,
) {
    item(
        key = "product_${product.period}"
    ) {
        // Identity comparison, so only the exact instance held as selectedProduct is shown as
        // checked; an equal but separate copy is not.
        val checked = product === state.selectedProduct
        // Remembered on both onEvent and product so each card keeps its own stable click lambda
        // carrying its product.
        val onClick = remember(onEvent, product) {
            { onEvent(SubscriptionViewModel.Event.ProductSelected(product)) }
        }
        SubscriptionProduct(
            product = product,
            selected = checked,
            modifier = modifier,
            savingsPercent = savingsPercent,
            onClick = onClick,
        )
    }
}

/**
 * Draws one product card: image, period headline, price, billing caption, an optional extra line,
 * a checkbox and an optional savings badge overlapping the top-right corner. Tapping the row or
 * checking the box both call onClick.
 */
@Composable
private fun SubscriptionProduct(
    product: SubscriptionProduct,
    selected: Boolean,
    modifier: Modifier = Modifier,
    savingsPercent: Int? = null,
    onClick: () -> Unit = {},
) {
    val colors = EloTheme.colors
    val productColors = SubscriptionProductColors.default(colors)
    val threeMonths = product.period == SubscriptionPeriod.ThreeMonths
    val annually = product.period == SubscriptionPeriod.Yearly

    // The outer Box exists so the savings badge can be aligned to TopEnd on top of the row instead
    // of taking space inside it.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
    ) {
        // clickableNoIndication comes before background and border, so the whole rounded card is
        // clickable; the vertical padding comes last, so the border traces the outer edge and the
        // content sits inside it.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .clickableNoIndication(onClick = onClick)
                .background(
                    color = colors.neutralLightColor.copy(alpha = 0.3f),
                    shape = ProductShape
                )
                .then(
                    if (selected) {
                        // Only a selected card gets the 3dp outline, drawn in the selected color
                        // for its access level and period and in the same shape as the background.
                        Modifier.border(
                            width = 3.dp,
                            color = productColors.selectedColor(
                                product.accessLevel,
                                product.period
                            )
                                .value,
                            shape = ProductShape
                        )
                    } else {
                        Modifier
                    }
                )
                .padding(vertical = 15.dp)
        ) {
            // The image source is built from the product by harryUri and drawn as a 70dp circle.
            val remoteUri = harryUri(product)
            EloImage(
                data = remoteUri,
                modifier = Modifier
                    .padding(start = 20.dp)
                    .size(70.dp)
                    .clip(CircleShape),
            )

            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f)
            ) {
                Text(
                    text = stringResource(
                        when (product.period) {
                            SubscriptionPeriod.ThreeMonths -> R.string.subscription_three_months_headline
                            SubscriptionPeriod.Yearly -> R.string.subscription_yearly_product_headline
                            else -> R.string.subscription_monthly_product_headline
                        }
                    ),
                    color = colors.contentColor,
                    style = EloTheme.typography.body2,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = product.price,
                    color = colors.contentColor,
                    style = EloTheme.typography.subtitle1,
                )
                Text(
                    text = stringResource(
                        when {
                            threeMonths -> R.string.subscription_three_months_once
                            annually -> R.string.subscription_annually
                            else -> R.string.subscription_per_month
                        }
                    ),
                    color = colors.neutralDarkColor,
                    style = EloTheme.typography.caption,
                )
                // Only three-month and yearly products get a fourth line: fixed info text for
                // three months, or a per-month equivalent for yearly.
                if (threeMonths || annually) {
                    Text(
                        text = if (threeMonths) {
                            stringResource(R.string.subscription_three_months_info)
                        } else {
                            stringResource(
                                R.string.subscription_annually_equals_monthly,
                                formatAmount(
                                    product,
                                    product.priceAmountMicros.toDouble() / 12,
                                ),
                            )
                        },
                        color = colors.neutralColor,
                        style = EloTheme.typography.overline,
                    )
                }
            }
            val checkedColor = productColors.checkboxColor(product.accessLevel, product.period).value
            // Remembered on checkedColor so the colors object is rebuilt only when the color for
            // this access level and period changes; the border and checkmark share that color and
            // the box fill is left unspecified.
            val checkboxColors = remember(checkedColor) {
                EloCheckboxColors(
                    borderColor = checkedColor,
                    boxColor = Color.Unspecified,
                    checkmarkColor = checkedColor
                )
            }
            Box(
                modifier = Modifier.height(70.dp)
            ) {
                // onCheckedChange forwards only a change to checked, so tapping an already checked
                // box cannot deselect it; a product is left only by selecting another one.
                Checkbox(
                    checked = selected,
                    colors = checkboxColors,
                    onCheckedChange = remember(onClick) { { if (it) onClick() } },
                    modifier = Modifier
                        .align(Alignment.Center)
                )
            }
        }
        // The badge appears only for savings from 1 to 99 percent; null, zero, negative or 100 and
        // above show nothing. It is nudged 3dp right and 3dp up so it overhangs the card's
        // top-right corner.
        savingsPercent?.let { savings ->
            if (savings in 1..<100) {
                Text(
                    text = stringResource(R.string.subscription_save, savings),
                    color = colors.baseColor,
                    style = EloTheme.typography.button,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 3.dp, y = (-3).dp)
                        .badge(
                            color = productColors.selectedColor(
                                product.accessLevel,
                                product.period
                            ).value,
                            border = 2.dp,
                            borderColor = colors.baseColor,
                            shape = EloShapes.badge
                        )
                        .padding(horizontal = 6.dp, vertical = 4.dp)
                )
            }
        }
    }
}

/**
 * Shared by the card background and the selection border so the fill and the outline keep the same
 * 18dp corners.
 */
private val ProductShape = RoundedCornerShape(18.dp)
