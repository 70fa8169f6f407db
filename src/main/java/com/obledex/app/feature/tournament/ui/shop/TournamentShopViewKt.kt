/*
 * Builds the Jetpack Compose UI of the tournament shop: a toolbar with a back button and a jewel
 * counter above caller content, and a centred flow of cards for an optional daily reward and for
 * each token product. Every card sends its click handler the latest layout coordinates of its
 * image, which ProductContent captures with onGloballyPositioned, so a caller can tell where on
 * screen the click started. The caller passes in all state: busy holds one key ("daily_reward" or
 * a product id) that picks which single card shows the loading overlay, and jewelsState and the
 * coordinate holders are shared MutableState or State objects.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.obledex.app.billing.domain.models.ProductTag
import com.obledex.app.billing.domain.models.Reward
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.feature.tournament.domain.models.TournamentTokenProduct
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.flowlayout.MainAxisAlignment

import org.koin.core.context.GlobalContext

import kotlin.math.roundToInt

@Composable
fun TournamentShopLayout(user: User?, jewelsState: State<Int?>, actorGemsCoordinates: MutableState<LayoutCoordinates?>, content: @Composable ColumnScope.() -> Unit) {
    // The navigator is fetched from Koin's root scope inside remember, so the lookup runs only
    // when this composable enters the composition, not on every recomposition.
    val navigation = remember { GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>() }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The jewel counter shows only while both user and jewels are non-null. The ?: 0 fallback
        // covers the exit animation, when AnimatedVisibility still draws its content after jewels
        // has become null.
        Toolbar(
            title = {
                Text(stringResource(R.string.tournament_shop_header))
            },
            navigation = {
                EloIconButton(
                    painterResource(com.obledex.app.feature.tournament.R.drawable.icon_arrow_back),
                    Color.Unspecified,
                    { navigation.backNavigation() }
                )
            },
            actions = {
                val jewels = jewelsState.value
                AnimatedVisibility(user != null && jewels != null) { TournamentShopJewels(jewels ?: 0, actorGemsCoordinates) }
            })
        // Caller content goes below the toolbar in the same Column, so it can use ColumnScope
        // modifiers such as weight.
        content()
    }
}

@Composable
fun TournamentShopProducts(
    user: User?,
    products: List<TournamentTokenProduct>,
    dailyReward: Reward?,
    dailyRewardAd: Reward?,
    busy: String?,
    dailyRewardCollected: Boolean,
    onEvent: (TournamentShopViewModel.Event) -> Unit,
    modifier: Modifier = Modifier,
    jewelsOrigin: MutableState<LayoutCoordinates?>,
) {
    // Cards wrap onto new lines, centred, with 12dp between cards in both directions.
    FlowRow(
        modifier.fillMaxWidth(),
        mainAxisAlignment = MainAxisAlignment.Center,
        mainAxisSpacing = 12.dp,
        crossAxisSpacing = 12.dp,
    ) {
        if (dailyReward != null) {
            // The dialog state is created here, before the card, and is handed to
            // jewelsOriginClick, so that click handler and the dialog share one state.
            val dialogState = doubleDailyRewardDialog(dailyRewardAd, onEvent)

            // The daily reward always uses shop image 1. It is busy only when busy equals the
            // literal key "daily_reward".
            DailyReward(
                reward = dailyReward,
                rewardAd = dailyRewardAd,
                productUrl = TournamentUris.shop(1),
                busy = busy == "daily_reward",
                collected = dailyRewardCollected,
                modifier = Modifier
                    .padding(bottom = 6.dp)
                    .size(150.dp, 136.dp),
                onClick = jewelsOriginClick(jewelsOrigin, user, onEvent, dialogState)
            )
        }

        // With four products the fractions 0, 1/3, 2/3 and 1 give 1, 2.67, 4.33 and 6, which round
        // to images 1, 3, 4 and 6. A single product is sent straight to 1, because 0/0 would give
        // NaN and roundToInt throws on NaN.
        products.forEachIndexed { index, product ->
            // Spread the products evenly over shop images 1 to 6
            val skinId = if(products.size > 1) lerp(1f, 6f, index.toFloat()/(products.size-1)).roundToInt() else 1
            // Busy matching uses the product id, so the overlay shows on at most one product card
            // at a time.
            TournamentShopProduct(
                product = product,
                productUrl = TournamentUris.shop(skinId),
                busy = busy == product.product.id,
                modifier = Modifier
                    .padding(bottom = 6.dp)
                    .size(150.dp, 136.dp),
                onClick = productClick(jewelsOrigin, onEvent, product)
            )
        }
    }
}

@Composable
private fun TournamentShopProduct(
    product: TournamentTokenProduct,
    productUrl: String,
    busy: Boolean,
    modifier: Modifier = Modifier,
    onClick: (LayoutCoordinates?) -> Unit,
) {
    // Unpacks the domain product into jewel count, price text and badge tag. Colours and gradient
    // fall back to the premium defaults of the full overload.
    TournamentShopProduct(product.jewels, product.price, productUrl, busy, modifier, tag = product.badge, onClick = onClick)
}

@Composable
private fun DailyReward(
    reward: Reward?,
    rewardAd: Reward?,
    productUrl: String,
    busy: Boolean,
    modifier: Modifier = Modifier,
    collected: Boolean = false,
    onClick: (LayoutCoordinates?) -> Unit,
) {
    // The modifier goes on the Crossfade itself, so the fixed card size applies to both the old
    // frame and the new frame while they blend.
    Crossfade(collected, modifier) {
        val colors = EloTheme.colors

        // it is the collected value of the frame being drawn. During the fade the outgoing frame
        // still sees the old value, while collected already holds the new one.
        val price = stringResource(if (it) R.string.tournament_shop_collected else R.string.tournament_shop_for_free)
        // Collected cards get a neutral gradient with dark price text. Uncollected cards get a
        // primary-to-secondary gradient with white text, and the price strip is the same colour at
        // 30% alpha.
        val background = if (it) listOf(colors.neutralLightColor, colors.baseColor) else listOf(colors.primaryColor, colors.secondaryColor)
        val priceColor = if (it) colors.neutralDarkColor else Color.White
        val priceBackground = (if (it) colors.neutralLightColor else Color.White).copy(alpha = .3f)

        Card(Brush.horizontalGradient(background), Modifier.fillMaxSize(), colors.baseColor) {
            DailyRewardContent(reward, collected, rewardAd, onClick,productUrl, price, priceColor, priceBackground, it, colors, busy)
        }
    }
}

@Composable
private fun TournamentShopProduct(
    jewels: Int,
    price: String,
    productUrl: String,
    busy: Boolean,
    modifier: Modifier = Modifier,
    brush: Brush = EloTheme.colors.reversedPremiumGradient,
    priceColor: Color = EloTheme.colors.premiumContentColor,
    priceBackground: Color = Color.White.copy(alpha = 0.3f),
    jewelsColor: Color = EloTheme.colors.premiumContentColor,
    tag: ProductTag? = null,
    additionalContent: (@Composable BoxScope.() -> Unit)? = null,
    onClick: (LayoutCoordinates?) -> Unit,
) {
    val colors = EloTheme.colors

    // The badge goes in outerContent, so it is drawn after the surface and on top of it. It is
    // pinned to the right edge and moved 15dp down.
    Card(
        background = brush,
        modifier = modifier,
        outerContent = {
            if(tag != null) ProductBadge(tag, Modifier.align(Alignment.CenterEnd).offset(y = 15.dp).shadow(2.dp))
        },
    ) {
        // Order matters here: Busy comes last so its dimmed overlay covers the image, the texts
        // and any extra content.
        ProductContent(onClick, jewels, productUrl, price, priceColor, priceBackground, jewelsColor)
        additionalContent?.invoke(this)

        Busy(busy, colors)
    }
}

@Composable
fun Busy(
    busy: Boolean,
    colors: EloColors
) {
    // The overlay fills the card and tints it with contentColor at 30% alpha, with a centred
    // spinner in baseColor. It fades in and out rather than appearing at once.
    AnimatedVisibility(busy, enter = fadeIn(), exit = fadeOut()) {
        Box(
            Modifier
                .fillMaxSize()
                .background(colors.contentColor.copy(alpha = .3f)), contentAlignment = Alignment.Center) {
            LoadingIndicator(contentColor = colors.baseColor)
        }
    }
}

@Composable
private fun ProductContent(
    onClick: (LayoutCoordinates?) -> Unit,
    jewels: Int?,
    productUrl: String,
    price: String,
    priceColor: Color,
    priceBackground: Color,
    jewelsColor: Color,
    enabled: Boolean = true,
    additionalJewels: Int? = null
) {
    val typography = EloTheme.typography
    // Holds the image's last reported position. It is null until the first layout pass, so onClick
    // may get null.
    val coordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }

    // The click area is the whole card with no ripple. When enabled is false, clicks are ignored.
    Box(
        Modifier
            .fillMaxSize()
            .clickableNoIndication(enabled) { onClick(coordinates.value) },
        contentAlignment = Alignment.TopStart
    ) {
        // zIndex(1f) puts the image above the text Column, whose zIndex is 0 by default. The text
        // shows only where the image lets it through.
        EloImage(
            url = productUrl,
            modifier = Modifier
                .fillMaxSize()
                .zIndex(1f)
                .onGloballyPositioned { coordinates.value = it },
        )

        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.fillMaxSize(),
        ) {
            // With additionalJewels set, the label is two integer_label strings joined by " + ".
            // Without it, only the base amount is shown.
            if(jewels != null) {
                Text(
                    if (additionalJewels == null)
                        stringResource(R.string.integer_label, jewels) else
                        "${stringResource(R.string.integer_label, jewels)} + ${stringResource(R.string.integer_label, additionalJewels)}",
                    style = typography.subtitle1,
                    color = jewelsColor,
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 6.dp, end = 12.dp))
            }

            // The weighted spacer takes the leftover height, which pushes the 30dp price strip to
            // the bottom edge of the card.
            Spacer(Modifier.weight(1f))

            Row(
                Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .background(priceBackground),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                Text(
                    price,
                    style = typography.subtitle2,
                    color = priceColor,
                    textAlign = TextAlign.Center)
            }
        }
    }
}

@Composable
private fun ProductBadge(
    tag: ProductTag,
    modifier: Modifier = Modifier,
) {
    // Only Popular and Sale map to a label and colour. Any other tag returns early and draws no
    // badge.
    val (label, color) = when(tag) {
        ProductTag.Popular -> stringResource(R.string.tournament_shop_badge_very_popular) to EloTheme.colors.primaryColor
        ProductTag.Sale -> stringResource(R.string.tournament_shop_badge_best_offer) to EloTheme.colors.onlineColor
        else -> return
    }

    ProductBadge(label, color, modifier)
}

@Composable
private fun ProductBadge(
    label: String,
    color: Color,
    modifier: Modifier = Modifier,
    labelColor: Color = EloTheme.colors.baseColor,
) {
    Text(
        label,
        modifier = modifier
            .badge(
                color,
                borderRadius = 6.dp.let { RoundedCornerShape(topStart = it, bottomStart = it) }
            )
            .padding(horizontal = 10.dp, vertical = 4.dp),
        style = EloTheme.typography.caption,
        fontWeight = FontWeight.Bold,
        color = labelColor,
        textAlign = TextAlign.Center,
    )
}

private val CardShape = RoundedCornerShape(12.dp)

@Composable
private fun Card(
    background: Brush,
    modifier: Modifier,
    panelColor: Color = EloTheme.colors.baseColor,
    outerContent: (@Composable BoxScope.() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit
) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // The 2dp border in panelColor and the surface both use CardShape, so the outline follows
        // the same 12dp corners as the background brush.
        EloSurface(Modifier.fillMaxSize().border(2.dp, panelColor, CardShape), CardShape, background, elevation = 2.dp, content = content)
        // Outer content is placed in the outer Box after the surface, so it is drawn above the
        // surface and can be aligned anywhere in the card's bounds.
        outerContent?.invoke(this)
    }
}
