/*
 * Renders a subscription paywall from one loaded state: a scrolling list with an optional
 * supporter switch, a headline, a product comparison and either an outlined benefits link or an
 * inline checkout area, plus a sticky checkout bar when not shown in a tab. Taps become Event
 * values passed to the view model's handleEvent, and the screen redraws from the next State.Loaded
 * it receives. Products are told apart by reference identity (===) against the entries of
 * SubscriptionProducts, so the selected product has to be one of those same instances for a card
 * to show as selected. Picking a product from a checkout area also scrolls the list back to the
 * headline, whose index depends on which optional items come before it.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.billing.domain.models.SubscriptionProducts
import com.obledex.app.billing.ui.asString
import com.obledex.app.billing.ui.common.rememberAnnotatedStringWithIcons
import com.obledex.app.billing.ui.common.iconInlineContent
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.Event
import com.obledex.app.billing.ui.subscription.SubscriptionViewModel.State
import com.obledex.app.billing.ui.subscriptiondetails.SubscriptionDetailsArgs
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.OutlinedButton
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.animation.Crossfade
import com.obledex.app.compose.ui.animation.SlideDirection
import com.obledex.app.compose.ui.animation.Slide
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Shared corner shape for the trial strip, the card backgrounds and the selection border, so these
 * stacked layers line up at the corners.
 */
private val productShape = RoundedCornerShape(18.dp)

/**
 * Lays out the screen for one loaded state; viewModel.isTab switches between an inline checkout
 * inside the list and a sticky checkout bar under it.
 */
@Composable
fun SubscriptionScreenVariant(
    viewModel: SubscriptionViewModel,
    state: State.Loaded,
    modifier: Modifier = Modifier,
) {
    // Keyed on the view model so the same function reference survives recompositions; children
    // that remember lambdas keyed on onEvent then keep theirs as well.
    val onEvent = remember(viewModel) { viewModel::handleEvent }
    // Starts as true only when the current product set is the very same instance as the supporter
    // set; being keyed on the view model, it is not recomputed when a new state arrives.
    val isSupporter = remember(viewModel) {
        mutableStateOf(state.subscriptionProducts === state.supporterProducts)
    }
    // Shared by the list and both checkout areas, which scroll it back to the headline after a
    // product is picked.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    Column(modifier = modifier) {
        // weight(1f) gives the list the height left after the sticky checkout bar below it is
        // measured; in a tab there is no bar, so the list fills the column.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            state = listState,
            contentPadding = PaddingValues(
                start = 0.dp,
                top = if (viewModel.isTab) 20.dp else 0.dp,
                end = 0.dp,
                bottom = 30.dp,
            ),
            verticalArrangement = Arrangement.Center,
        ) {
            // args may be null; comparing with true treats missing args the same as withReason
            // being false.
            val args = viewModel.args
            if (args?.withReason == true) {
                item(key = "reason") {
                }
            }
            // The switch appears only when supporter products exist; turning it on sends the
            // supporter set and turning it off the premium set, and the view model decides the
            // next state.
            if (state.supporterProducts != null) {
                item(key = "supporters_switch") {
                    SupporterSwitch(
                        checked = isSupporter,
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 20.dp),
                        onCheckedChange = {
                            viewModel.handleEvent(
                                Event.ProductsSelected(if (it) state.supporterProducts else state.premiumProducts)
                            )
                        },
                    )
                }
            }
            item(key = "headline") {
                Headline(loaded = state)
            }
            // animateContentSize smooths the height change between the single three-month card and
            // the two-card comparison with its benefits.
            item(key = "products") {
                SubscriptionProductsComparison(
                    isTab = viewModel.isTab,
                    selectedProduct = state.selectedProduct,
                    subscriptionProducts = state.subscriptionProducts,
                    modifier = Modifier.animateContentSize(),
                    onEvent = onEvent,
                )
            }
            // Outside a tab the benefits link is its own outlined list item and checkout lives in
            // the sticky bar; inside a tab checkout is a list item and the comparison draws an
            // unoutlined benefits link itself.
            if (!viewModel.isTab) {
                item(key = "benefits") {
                    BenefitsButton(
                        accessLevel = state.selectedProduct.accessLevel,
                        outlined = true,
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 20.dp),
                    )
                }
            } else {
                item(key = "cta") {
                    // The inline checkout shows the current selection directly, without the
                    // cross-fade the sticky bar uses.
                    val selectedProduct = state.selectedProduct
                    CTA(
                        loaded = state,
                        product = selectedProduct,
                        onEvent = { event ->
                            onEvent(event)
                            if (event is Event.ProductSelected) {
                                // The scroll target is the headline item: only the optional reason
                                // and supporter switch can precede it, so with both present the
                                // index is 2 and with neither it is 0.
                                scope.launch {
                                    var index = 0
                                    if (viewModel.args?.withReason == true) index++
                                    if (state.supporterProducts != null) index++
                                    listState.animateScrollToItem(index)
                                }
                            }
                        },
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 30.dp),
                    )
                }
            }
            // Last item in both layouts, so the privacy policy and restore actions always close
            // the list.
            item(key = "buttons") {
                SubscriptionPrivacyPolicyAndRestorePurchase(onEvent = onEvent)
            }
        }

        if (!viewModel.isTab) {
            // Sticky checkout button
            SlideFade(
                targetState = state.selectedProduct,
            ) { product ->
                EloSurface(
                    elevation = 10.dp,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Inside the slide, a 500 ms linear fade in and fade out run together,
                    // swapping the button texts when the selected product changes.
                    Crossfade(
                        targetState = product,
                        transitionSpec = {
                            fadeIn(tween(500, easing = LinearEasing))
                                .togetherWith(fadeOut(tween(500, easing = LinearEasing)))
                        }
                    ) {
                        // it is the product of this fade frame, so the outgoing and incoming
                        // layers each show text for their own product.
                        CTA(
                            loaded = state,
                            product = it,
                            onEvent = { event ->
                                onEvent(event)
                                if (event is Event.ProductSelected) {
                                    // Index of the first item after the optional reason and supporter switch
                                    var index = 0
                                    if (viewModel.args?.withReason == true) index++
                                    if (state.supporterProducts != null) index++
                                    scope.launch {
                                        listState.animateScrollToItem(index)
                                    }
                                }
                            },
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Checkout area used by both layouts: a checkout button and, when a three-month product exists, a
 * text button that toggles the selection between that product and the monthly one.
 */
@Composable
private fun CTA(
    loaded: State.Loaded,
    product: SubscriptionProduct,
    onEvent: (Event) -> Unit,
    modifier: Modifier = Modifier
) {
    // loaded.checkingOut is passed as the busy flag for the whole column, so both buttons sit
    // under the same BusyIndicator.
    BusyIndicator(busy = loaded.checkingOut) {
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp, alignment = Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The label is built from the product argument rather than loaded.selectedProduct, so
            // each fade layer labels its own product; a trial period, if present, is turned into
            // text with the current context.
            EloButton(
                onClick = remember(onEvent) { { onEvent(Event.Checkout) } },
                text = checkoutButtonText(
                    selectedProduct = product,
                    subscriptionProducts = loaded.subscriptionProducts,
                    freeTrialPeriod = product.freeTrialPeriod?.asString(LocalContext.current)
                ),
            )
            // Without a three-month product no secondary button is drawn.
            loaded.subscriptionProducts.threeMonths?.let { threeMonths ->
                EloTextButton(
                    onClick = remember(product, threeMonths, onEvent, loaded) {
                        {
                            // Identity check: while the three-month product is shown the button
                            // returns to the monthly product, otherwise it selects the three-month
                            // product; the label resource is chosen by the same test.
                            if (product === threeMonths) {
                                onEvent(
                                    Event.ProductSelected(
                                        loaded.subscriptionProducts.monthly
                                    )
                                )
                            } else {
                                onEvent(
                                    Event.ProductSelected(
                                        product = threeMonths,
                                    )
                                )
                            }
                        }
                    },
                    text = stringResource(
                        if (product === threeMonths) R.string.subscription_go_back
                        else R.string.subscription_dont_want_subscription
                    ),
                    color = EloTheme.colors.contentColor,
                )
            }
        }
    }
}

/**
 * Link to the subscription details screen; the label and the isSupporter argument both follow the
 * access level, and outlined only chooses between an outlined button and a text button with the
 * same click action.
 */
@Composable
fun BenefitsButton(
    accessLevel: AccessLevel,
    outlined: Boolean,
    modifier: Modifier = Modifier
) {
    // Navigation is looked up with koinInject rather than passed in by the caller.
    val navigation = koinInject<EloNavigation>()
    // Button colours come from the default product palette for the current theme colours.
    val colors = SubscriptionProductColors.default(EloTheme.colors)

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // Only PremiumSupport gets the supporter wording; every other access level shares the
        // general label.
        val benefitsLabel = stringResource(
            when (accessLevel) {
                AccessLevel.PremiumSupport -> R.string.subscription_show_all_benefits_supporter
                else -> R.string.subscription_show_all_benefits
            }
        )
        // args is rebuilt on each recomposition and used as a remember key, so the click lambda is
        // reused only while args equals the previous value.
        val args = SubscriptionDetailsArgs(isSupporter = accessLevel == AccessLevel.PremiumSupport)

        if (!outlined) {
            // The text button uses the same access-level button colour as the outlined variant
            // below.
            val contentColor = colors.buttonColor(accessLevel).value
            EloTextButton(
                onClick = remember(navigation, args) {
                    { navigation.navigate(ScreenName.SubscriptionDetails, args) }
                },
                modifier = Modifier.align(Alignment.Center),
                color = contentColor,
            ) {
                Text(
                    text = rememberAnnotatedStringWithIcons(benefitsLabel),
                    inlineContent = iconInlineContent
                )
            }
        } else {
            OutlinedButton(
                onClick = remember(navigation, args) {
                    { navigation.navigate(ScreenName.SubscriptionDetails, args) }
                },
                modifier = Modifier.align(Alignment.Center),
                color = colors.buttonColor(accessLevel).value,
            ) {
                Text(
                    text = rememberAnnotatedStringWithIcons(benefitsLabel),
                    inlineContent = iconInlineContent
                )
            }
        }
    }
}

/**
 * Shows either one centred card for the three-month product, or the monthly card beside the
 * optional yearly card followed by the benefits list, sliding between the two views when the
 * selection moves to or from three months.
 */
@Composable
fun SubscriptionProductsComparison(
    isTab: Boolean,
    selectedProduct: SubscriptionProduct,
    subscriptionProducts: SubscriptionProducts,
    modifier: Modifier = Modifier,
    onEvent: (Event) -> Unit,
) {
    // Direction follows the new target: moving to three months slides right to left and any other
    // target left to right, so going there and back reverses the motion.
    Slide(
        targetState = selectedProduct,
        modifier = modifier,
        direction = if (selectedProduct === subscriptionProducts.threeMonths) SlideDirection.RightToLeft
        else SlideDirection.LeftToRight,
    ) { shownProduct ->
        if (shownProduct === subscriptionProducts.threeMonths) {
            // Width caps for the single three-month card: 320 dp on medium windows, 360 dp on
            // expanded and all other widths.
            val maxWidth = when (LocalWindowSizeClass.current.widthSizeClass) {
                WindowWidthSizeClass.Expanded -> 360.dp
                WindowWidthSizeClass.Medium -> 320.dp
                else -> 360.dp
            }
            // Wide side padding plus weight(1f, fill = false) lets the card shrink to its content
            // but never exceed maxWidth.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 60.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    space = 12.dp,
                    alignment = Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.Top,
            ) {
                SubscriptionProduct(
                    product = shownProduct,
                    selected = true,
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .widthIn(max = maxWidth),
                    smallLayout = isTab
                )
            }
        } else {
            // Two-card caps: 240 dp on expanded, 210 dp on medium, 360 dp otherwise; each weighted
            // card can take at most its share of the row before the cap applies.
            val maxWidth = when (LocalWindowSizeClass.current.widthSizeClass) {
                WindowWidthSizeClass.Expanded -> 240.dp
                WindowWidthSizeClass.Medium -> 210.dp
                else -> 360.dp
            }
            Column(
                modifier = Modifier
            ) {
                // height(IntrinsicSize.Min) together with fillMaxHeight on each card makes both
                // cards as tall as the taller one, so their bottom-aligned checkboxes line up.
                Row(
                    modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)
                        .padding(horizontal = 15.dp),
                    horizontalArrangement = Arrangement.spacedBy(
                        space = 12.dp,
                        alignment = Alignment.CenterHorizontally
                    ),
                    verticalAlignment = Alignment.Top,
                ) {
                    // True when either card has a trial, so both reserve the trial label line and
                    // stay aligned even when only one of them offers a trial.
                    val withFreeTrialPeriod = subscriptionProducts.monthly.freeTrialPeriod != null ||
                            subscriptionProducts.yearly?.freeTrialPeriod != null
                    SubscriptionProduct(
                        product = subscriptionProducts.monthly,
                        selected = shownProduct === subscriptionProducts.monthly,
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .widthIn(max = maxWidth)
                            .fillMaxHeight(),
                        withFreeTrialPeriod = withFreeTrialPeriod,
                        smallLayout = isTab,
                        onClick = remember(onEvent, subscriptionProducts) {
                            { onEvent(Event.ProductSelected(product = subscriptionProducts.monthly)) }
                        }
                    )
                    // Savings are looked up by the yearly period; a missing entry yields null and
                    // the card shows no badge.
                    subscriptionProducts.yearly?.let { yearly ->
                        SubscriptionProduct(
                            product = yearly,
                            selected = shownProduct === yearly,
                            modifier = Modifier
                                .weight(1f, fill = false)
                                .widthIn(max = maxWidth)
                                .fillMaxHeight(),
                            savings = subscriptionProducts.savings[yearly.period],
                            withFreeTrialPeriod = withFreeTrialPeriod,
                            smallLayout = isTab,
                            onClick = remember(onEvent, yearly) {
                                { onEvent(Event.ProductSelected(product = yearly)) }
                            }
                        )
                    }
                }

                // In a tab the unoutlined benefits link sits between the cards and the benefits
                // list, and the list gets a smaller top gap, 12 dp instead of 24 dp.
                if (isTab) {
                    BenefitsButton(
                        accessLevel = shownProduct.accessLevel,
                        outlined = false,
                        modifier = Modifier.padding(vertical = 12.dp),
                    )
                }

                // Benefits follow shownProduct, the product of this slide frame, so the outgoing
                // view keeps its own list while it slides away.
                SubscriptionProductBenefits(
                    product = shownProduct,
                    modifier = Modifier.padding(top = if (isTab) 12.dp else 24.dp)
                )
            }
        }
    }
}

/**
 * Only the true/false "three months selected" value is the cross-fade target, so switching between
 * monthly and yearly leaves the headline unchanged, while moving to or from three months fades the
 * text over 500 ms.
 */
@Composable
private fun Headline(
    loaded: State.Loaded,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxWidth().padding(horizontal = 30.dp).padding(bottom = 20.dp),
        contentAlignment = Alignment.Center,
    ) {
        Crossfade(
            targetState = loaded.selectedProduct === loaded.subscriptionProducts.threeMonths,
            transitionSpec = {
                fadeIn(tween(500, easing = LinearEasing))
                    .togetherWith(fadeOut(tween(500, easing = LinearEasing)))
            },
        ) {
            // maxLines = 5 caps long headlines; anything beyond the fifth line is cut off.
            Text(
                text = if (it) {
                    stringResource(R.string.subscription_three_months_headline_yearly_available)
                } else {
                    stringResource(R.string.subscription_headline)
                },
                color = EloTheme.colors.contentColor,
                maxLines = 5,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.h1,
            )
        }
    }
}

/**
 * One selectable product card: optional trial strip, then title, circular image with an optional
 * savings badge, price, billing caption, an info line or filler, and a checkbox that mirrors
 * selected.
 */
@Composable
fun SubscriptionProduct(
    product: SubscriptionProduct,
    selected: Boolean,
    modifier: Modifier = Modifier,
    savings: Int? = null,
    withFreeTrialPeriod: Boolean = false,
    smallLayout: Boolean = false,
    productColors: SubscriptionProductColors = SubscriptionProductColors.default(EloTheme.colors),
    onClick: () -> Unit = {},
) {
    val appendix = EloTheme.colors
    val isYearly = product.period == SubscriptionPeriod.Yearly
    val isThreeMonths = product.period == SubscriptionPeriod.ThreeMonths
    val backgroundColor = productColors.backgroundColor(
        accessLevel = product.accessLevel,
        period = product.period
    ).value
    val context = LocalContext.current
    // Keyed on the trial period, so the text is rebuilt only when that period changes, using the
    // context captured at that moment.
    val freeTrialPeriod = remember(product.freeTrialPeriod) {
        product.freeTrialPeriod?.asString(context)
    }

    // The whole card is the tap target; the default onClick does nothing, which the single
    // three-month card relies on since it passes none.
    Box(
        modifier = modifier.clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first in the Box so the column paints over it; the 70 dp coloured strip appears
        // only on a card with its own trial while trials are shown, reaching behind the top of the
        // card.
        if (freeTrialPeriod != null && withFreeTrialPeriod) {
            Spacer(
                modifier = Modifier.fillMaxWidth().height(70.dp)
                    .background(backgroundColor, productShape)
            )
        }

        Column(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When any card shows trials, every card keeps this label line; a card without its own
            // trial renders it with no text, so the line heights still match.
            if (withFreeTrialPeriod) {
                Text(
                    text = freeTrialPeriod?.let {
                        stringResource(R.string.subscription_test_n_time_units, freeTrialPeriod)
                    }.orEmpty(),
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
                    color = appendix.baseColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.button,
                )
            }

            Box(
                modifier = Modifier.background(appendix.baseColor, productShape),
                contentAlignment = Alignment.TopStart
            ) {
                // A translucent neutral tint is layered over the base-coloured box; when selected,
                // a 3 dp border in the selection colour is added before the padding, so it sits on
                // the card edge.
                Column(
                    modifier = Modifier.fillMaxWidth().fillMaxHeight()
                        .background(appendix.neutralLightColor.copy(alpha = 0.3f), productShape)
                        .then(
                            if (selected) {
                                Modifier.border(
                                    width = 3.dp,
                                    color = productColors.selectedColor(
                                        product.accessLevel,
                                        product.period
                                    ).value,
                                    shape = productShape
                                )
                            } else Modifier
                        )
                        .padding(horizontal = 12.dp, vertical = if (smallLayout) 6.dp else 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Any period other than three months or yearly falls back to the monthly
                    // title.
                    Text(
                        text = when (product.period) {
                            SubscriptionPeriod.ThreeMonths -> stringResource(R.string.subscription_three_months_headline)
                            SubscriptionPeriod.Yearly -> stringResource(R.string.subscription_yearly_product_headline)
                            else -> stringResource(R.string.subscription_monthly_product_headline)
                        },
                        color = appendix.contentColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.body2,
                    )
                    Box(
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The image is clipped to an 86 dp circle, and the badge below is aligned
                        // to the bottom of the same Box so it overlaps the image.
                        EloImage(
                            data = harryUri(product),
                            modifier = Modifier.align(Alignment.Center).padding(top = 12.dp)
                                .size(86.dp).clip(CircleShape),
                        )
                        // The badge shows only for values from 1 to 99: null, 0 or 100 hide it,
                        // while 25 shows the save text with 25.
                        if (savings != null && savings in 1..99) {
                            Text(
                                text = stringResource(R.string.subscription_save, savings),
                                modifier = Modifier.align(Alignment.BottomCenter)
                                    .badge(
                                        color = productColors.selectedColor(
                                            product.accessLevel,
                                            product.period
                                        ).value,
                                        border = 2.dp,
                                        borderColor = appendix.baseColor,
                                        shape = EloShapes.badge
                                    )
                                    .padding(horizontal = 6.dp, vertical = 4.dp),
                                color = appendix.baseColor,
                                textAlign = TextAlign.Center,
                                style = EloTheme.typography.button,
                            )
                        }
                    }
                    // Remembered per product, so the formatted price is rebuilt only when the
                    // product changes.
                    val priceText = remember(product) {
                        formatAmount(
                            product,
                            product.priceAmountMicros.toDouble(),
                        )
                    }
                    Text(
                        text = priceText,
                        modifier = Modifier.padding(top = if (smallLayout) 0.dp else 15.dp),
                        color = appendix.contentColor,
                        style = EloTheme.typography.subtitle1,
                    )
                    Text(
                        text = stringResource(
                            if (isThreeMonths) R.string.subscription_three_months_once
                            else if (isYearly) R.string.subscription_annually
                            else R.string.subscription_per_month
                        ),
                        color = appendix.neutralDarkColor,
                        style = EloTheme.typography.caption,
                    )
                    // Monthly cards get a weighted spacer instead of an info line, pushing the
                    // checkbox to the bottom so it matches the other card at the shared height.
                    if (!isYearly && !isThreeMonths) {
                        Spacer(modifier = Modifier.weight(1f))
                    } else {
                        Text(
                            text = if (isThreeMonths) {
                                stringResource(R.string.subscription_three_months_info)
                            } else {
                                // The yearly micros are divided by 12 before formatting, so
                                // 48,000,000 micros become 4,000,000.0 for the per-month
                                // equivalent.
                                stringResource(
                                    R.string.subscription_annually_equals_monthly,
                                    formatAmount(
                                        product,
                                        product.priceAmountMicros / 12.0,
                                    ),
                                )
                            },
                            modifier = Modifier.widthIn(max = 150.dp),
                            color = appendix.neutralColor,
                            textAlign = TextAlign.Center,
                            style = EloTheme.typography.overline,
                        )
                    }
                    val checkboxColor = productColors.checkboxColor(
                        accessLevel = product.accessLevel,
                        period = product.period
                    ).value
                    // Remembered per resolved colour, so a new EloCheckboxColors is made only when
                    // the access level and period yield a different colour.
                    val colors = remember(checkboxColor) {
                        EloCheckboxColors(
                            borderColor = checkboxColor,
                            boxColor = Color.Unspecified,
                            checkmarkColor = checkboxColor,
                        )
                    }
                    // Only a change to checked calls onClick; unchecking an already selected card
                    // does nothing, so this checkbox never deselects its product.
                    Checkbox(
                        checked = selected,
                        onCheckedChange = remember(onClick) { { if (it) onClick() } },
                        modifier = Modifier.padding(top = if (smallLayout) 4.dp else 12.dp),
                        colors = colors
                    )
                }
            }
        }
    }
}
