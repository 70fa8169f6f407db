/*
 * Renders the subscription paywall in Compose. The top-level Subscription composable finds a
 * SubscriptionViewModel and sends it Start and Stop events around its time on screen. It then
 * chooses the screen variant from the state it collects. Helper composables draw the benefit rows,
 * the product cards with an optional savings badge, and the price lines inside those cards. Prices
 * go through formatAmount, which turns micro-units into an amount floored to whole cents and can
 * strip the currency symbol with pricePattern. The contentPaddingStart value is the start indent
 * for the benefit rows and is also passed to the testing-period-ended content.
 */
package com.obledex.app.billing.ui.subscription

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.SubscriptionProduct
import com.obledex.app.billing.domain.models.TimeUnit
import com.obledex.app.billing.ui.asString
import com.obledex.app.billing.ui.subscriptiondetails.SubscriptionDetailsArgs
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.ui.assets.R
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.floor

@Composable
fun Subscription() {
    // An empty array is used both as the remember key and as the spread constructor arguments
    // passed to getViewModel below.
    val parameters = emptyArray<Any>()
    // Navigation is read straight from Koin's root scope. It is used here only to reach the
    // current screen when no LocalViewModel is provided.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val currentViewModel = LocalViewModel.current
    // Resolves the view model from the composition or from the current screen.
    val model = remember(parameters) {
        // The composition's view model wins over the current screen's. If both are null,
        // requireNotNull throws IllegalArgumentException, naming the screen (or null) in the
        // message.
        val viewModel = currentViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A view model that is not a SubscriptionViewModel is cast to NavigationViewModel and
        // asked for the child. The cast throws ClassCastException for any other type.
        if (viewModel is SubscriptionViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(SubscriptionViewModel::class, *parameters)
        }
    }
    // Reading the collected value here makes every state emission recompose the when block below.
    val state = model.state.collectAsState().value
    val colors = EloTheme.colors
    // Null args count as false, so the recovery layout only appears when args exist and carry the
    // flag.
    val isEloPlusRecovery = model.args?.eloPlusRecovery == true

    // The effect is keyed on the model. Stop is sent when the screen leaves composition, or before
    // Start is sent to a different model instance.
    DisposableEffect(model) {
        model.handleEvent(SubscriptionViewModel.Event.Start)
        onDispose { model.handleEvent(SubscriptionViewModel.Event.Stop) }
    }

    // Sets the default content color and the body2 text style for every Text and Icon below that
    // does not override them.
    CompositionLocalProvider(
        LocalContentColor provides colors.contentColor,
        LocalTextStyle provides EloTheme.typography.body2,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // There are three header cases. A tab gets no header. A recovery screen that is not a
            // tab gets only status-bar space. Anything else gets status-bar space plus a back
            // button that sends HandleBack.
            if (isEloPlusRecovery || model.isTab) {
                if (!model.isTab) {
                    Spacer(modifier = Modifier.statusBarsPadding())
                }
            } else {
                Spacer(modifier = Modifier.statusBarsPadding())
                EloIconButton(
                    painter = painterResource(R.drawable.icon_arrow_back),
                    Color.Unspecified,
                    onClick = { model.handleEvent(SubscriptionViewModel.Event.HandleBack) },
                    modifier = Modifier.padding(start = 12.dp, top = 12.dp),
                )
            }

            // Each content branch takes weight(1f), so it fills the column height left under the
            // header.
            when (state) {
                SubscriptionViewModel.State.Loading -> {
                    Loading()
                }

                is SubscriptionViewModel.State.Loaded -> {
                    // This re-reads the args flag rather than the state. A Loaded state therefore
                    // picks its variant from navigation args alone.
                    if (model.args?.eloPlusRecovery == true) {
                        SubscriptionRecoveryScreenVariant(model, state, Modifier.weight(1f))
                    } else {
                        SubscriptionScreenVariant(model, state, Modifier.weight(1f))
                    }
                }

                is SubscriptionViewModel.State.TestingPeriodEnded -> {
                    TestingPeriodEnded(model, state, contentPaddingStart, Modifier.weight(1f))
                }

                is SubscriptionViewModel.State.IsEloPlus -> {
                    SubscriptionIsEloPlus(model, state, Modifier.weight(1f))
                }

                is SubscriptionViewModel.State.Error -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        EmptyStateView(
                            headline = stringResource(com.obledex.app.billing.R.string.subscription_not_available),
                            null,
                            uri = EloEmptyStateUris.search,
                        )
                        // Here the Error state's own isEloPlusRecovery flag decides whether the
                        // continue button appears, not the args. The button sits at the bottom
                        // centre of the same Box that holds the empty-state view.
                        if (state.isEloPlusRecovery) {
                            EloTextButton(
                                onClick = { model.handleEvent(SubscriptionViewModel.Event.ContinueWithoutEloPlus) },
                                text = stringResource(com.obledex.app.billing.R.string.subscription_continue_without_elo_plus),
                                color = colors.secondaryColor,
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .padding(bottom = 12.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}


/**
 * Appends items to a caller's lazy list: four fixed benefit rows, an optional jewel row and an
 * optional details link. The keys benefit_1 to benefit_5 and show_details must not clash with
 * other keys in the same list, because LazyList needs unique keys.
 */
fun LazyListScope.benefits(
    tryEloPlus: AssetAction? = null,
    withShowDetails: Boolean = true,
) {
    item("benefit_1") {
        Benefit(
            text1 = com.obledex.app.billing.R.string.subscription_benefit_1,
            text2 = com.obledex.app.billing.R.string.subscription_benefit_1_appendix,
        )
    }
    item("benefit_2") {
        Benefit(
            text1 = com.obledex.app.billing.R.string.subscription_benefit_2,
            text2 = com.obledex.app.billing.R.string.subscription_benefit_2_appendix,
        )
    }
    item("benefit_3") {
        Benefit(
            text1 = com.obledex.app.billing.R.string.subscription_benefit_3,
            text2 = com.obledex.app.billing.R.string.subscription_benefit_3_appendix,
        )
    }
    item("benefit_4") {
        Benefit(
            text1 = com.obledex.app.billing.R.string.subscription_benefit_4,
            text2 = com.obledex.app.billing.R.string.subscription_benefit_4_appendix,
        )
    }
    // A null action, a missing Jewel asset, or a value of zero or less all give null, so no jewel
    // row is added. A count of 50 becomes Int 50 and fills the subscription_benefit_5 placeholder.
    val jewelAmount = tryEloPlus?.assets?.get(Asset.Jewel)?.takeIf { it > 0 }?.toInt()
    if (jewelAmount != null) {
        item("benefit_5") {
            Benefit(
                text1 = stringResource(com.obledex.app.billing.R.string.subscription_benefit_5, jewelAmount),
                text2 = stringResource(com.obledex.app.billing.R.string.subscription_benefit_5_appendix),
            )
        }
    }
    // The details link passes jewelAmount on as welcomeJewels. It is null whenever the jewel row
    // was left out.
    if (withShowDetails) {
        item("show_details") {
            // Resolved inside the item's composable content, so the lookup runs when the item is
            // composed, not when benefits is called.
            val navigation = koinInject<EloNavigation>()
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 15.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                EloTextButton(
                    onClick = {
                        navigation.navigate(
                            ScreenName.SubscriptionDetails,
                            args = SubscriptionDetailsArgs(
                                welcomeJewels = jewelAmount,
                            ),
                        )
                    },
                    text = stringResource(com.obledex.app.billing.R.string.subscription_show_details),
                    color = EloTheme.colors.secondaryColor,
                    modifier = Modifier.align(Alignment.Center),
                )
            }
        }
    }
}

/**
 * Resolves both string resources in the current composition, then delegates to the String
 * overload.
 */
@Composable
internal fun Benefit(
    @StringRes text1: Int, @StringRes text2: Int,
    modifier: Modifier = Modifier,
) {
    Benefit(text1 = stringResource(text1), text2 = stringResource(text2), modifier = modifier)
}

/**
 * Draws one benefit line: an 18dp icon, text1 in the button style, then text2 in neutral colour
 * and normal weight. The leading space on text2 makes the two read as one sentence. The row is
 * indented by contentPaddingStart plus any padding the caller's modifier adds.
 */
@Composable
fun Benefit(
    text1: String,
    text2: String,
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int = R.drawable.icon_check_circle_filled,
    iconColor: Color = EloTheme.colors.onlineColor,
) {
    Row(
        modifier = modifier
            .padding(start = contentPaddingStart)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = iconColor,
        )
        Text(
            text = text1,
            modifier = Modifier.padding(start = 15.dp),
            style = EloTheme.typography.button,
        )
        Text(
            text = " $text2",
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.button.copy(fontWeight = FontWeight.Normal),
        )
    }
}

// Strips everything but digits, separators and signs from a formatted price.
private val pricePattern = Pattern.compile("[^0123456789.,()-]")

/**
 * Formats the product's own priceAmountMicros by delegating to the overload that takes an explicit
 * micro amount.
 */
fun formatAmount(
    product: SubscriptionProduct,
    numberFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault()),
    withCurrency: Boolean = false,
): String {
    return formatAmount(product, product.priceAmountMicros.toDouble(), numberFormat, withCurrency)
}

/**
 * Setting currency mutates the formatter passed in, so a caller reusing it keeps the product's
 * currency afterwards. The amount is floored, not rounded: 4,999,999 micros gives 4.999999, times
 * 100 is 499.9999, floored to 499, so 4.99. Without currency the formatted text loses its symbol,
 * so "$4.99" becomes "4.99", while brackets and minus signs stay.
 */
fun formatAmount(
    product: SubscriptionProduct,
    priceAmountMicros: Double,
    numberFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault()),
    withCurrency: Boolean = false,
): String {
    numberFormat.currency = product.currency
    val amount = (floor(priceAmountMicros / 1e6 * 100) / 100)
    return if (!withCurrency) {
        pricePattern.matcher(numberFormat.format(amount)).replaceAll("")
    } else {
        numberFormat.format(amount)
    }
}

/**
 * Same flooring and stripping, but the currency is not touched. The formatter's current currency
 * is used, which is the default locale's unless the caller changed it.
 */
fun formatAmount(
    priceAmountMicros: Double,
    numberFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault()),
    withCurrency: Boolean = false,
): String {
    val amount = (floor(priceAmountMicros / 1e6 * 100) / 100)
    return if (!withCurrency) {
        pricePattern.matcher(numberFormat.format(amount)).replaceAll("")
    } else {
        numberFormat.format(amount)
    }
}

/**
 * Draws a product card in one of two looks. A selected card gets the premium gradient and premium
 * content colour; an unselected one gets a light solid fill and neutral dark content.
 */
@Composable
private fun Product(
    selected: Boolean,
    modifier: Modifier = Modifier,
    savings: Int? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = EloTheme.colors
    CompositionLocalProvider(
        LocalContentColor provides if (selected) colors.premiumContentColor else colors.neutralDarkColor,
    ) {
        Box(
            modifier = modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .background(
                        brush = if (selected) {
                            Brush.horizontalGradient(listOf(colors.premiumColor1, colors.premiumColor2))
                        } else {
                            SolidColor(colors.neutralLightColor)
                        },
                        shape = RoundedCornerShape(12.dp),
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = content,
            )
            // The badge shows only for savings of 1 to 99. A null, 0, negative or 100+ value hides
            // it. The badge is pinned top-end and lifted 4dp so it overlaps the card's edge.
            if (savings != null && savings in 1..99) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 15.dp)
                        .offset(y = (-4).dp)
                        .background(
                            brush = Brush.horizontalGradient(listOf(colors.primaryColor, colors.secondaryColor)),
                            shape = RoundedCornerShape(5.dp),
                        )
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = stringResource(com.obledex.app.billing.R.string.subscription_save, savings),
                        color = colors.baseColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.button,
                    )
                }
            }
        }

    }
}

/**
 * Fills a product card with a headline and a price subline chosen by the subscription period unit.
 */
@Composable
fun Subscription(
    product: SubscriptionProduct,
    selected: Boolean,
    modifier: Modifier = Modifier,
    savings: Int? = null,
) {
    val numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
    // Remembered with no key, so this full price string is computed on first composition and
    // reused afterwards. The call also sets numberFormat's currency to the product's.
    val priceWithCurrency = remember { formatAmount(product, numberFormat, true) }
    val period = product.freeTrialPeriod
    val context = LocalContext.current
    Product(selected, modifier, savings = savings) {
        // Only Months and Years get text. Any other unit leaves the card with its background and
        // badge but no content.
        when (product.subscriptionPeriod.unit) {
            TimeUnit.Months -> {
                Text(
                    text = stringResource(com.obledex.app.billing.R.string.subscription_monthly_product_headline),
                    style = EloTheme.typography.subtitle2,
                )
                // The subline is the price sentence, with the free-trial sentence appended when
                // the product has a trial period.
                val text = buildString {
                    append(
                        stringResource(
                            com.obledex.app.billing.R.string.subscription_monthly_product_subline,
                            priceWithCurrency
                        )
                    )
                    period?.let {
                        append(stringResource(com.obledex.app.billing.R.string.subscription_product_free_trial_period, period.asString(context)))
                    }
                }
                Text(
                    text = text,
                    style = EloTheme.typography.caption,
                )
            }

            TimeUnit.Years -> {
                Text(
                    text = stringResource(com.obledex.app.billing.R.string.subscription_yearly_product_headline),
                    style = EloTheme.typography.subtitle2,
                )
                // The yearly subline fills two placeholders: the full yearly price with currency,
                // and a per-month price without currency.
                val text = buildString {
                    append(
                        stringResource(
                            com.obledex.app.billing.R.string.subscription_yearly_product_subline,
                            priceWithCurrency,
                            formatAmount(product, priceAmountMicros = product.priceAmountMicros / 12.0, numberFormat)
                        )
                    )
                    period?.let {
                        append(stringResource(com.obledex.app.billing.R.string.subscription_product_free_trial_period, period.asString(context)))
                    }
                }
                Text(
                    text = text,
                    style = EloTheme.typography.caption,
                )
            }

            else -> {}
        }
    }

}

/**
 * Shared start indent for the benefit rows, also passed to TestingPeriodEnded so its content can
 * use the same indent.
 */
private val contentPaddingStart = 30.dp
