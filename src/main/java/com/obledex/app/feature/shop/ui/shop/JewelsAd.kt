/*
 * Draws the shop tile that grants jewels for watching an ad, with a count badge laid over a
 * SpecialProduct card. JewelsAd takes the jewel amount from the action's assets, fills
 * SpecialProduct's price slot with AdPrice and its content slot with a message overlay, then pins
 * AdCountBadge to the top-end corner. AdPrice and AdCountBadge both branch on the JewelsAdCount
 * variant: Depleted gives a live countdown and a zero badge, and Available gives a video label and
 * the remaining count. The card is collectable only when both the caller's flag and
 * adCount.collectable are true, but the badge colour uses the caller's flag alone.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.badge
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.ShopModule
import com.obledex.app.feature.shop.domain.models.JewelsAdCount
import com.obledex.app.feature.shop.domain.models.collectable
import com.obledex.app.feature.shop.ui.common.LocalShopColors
import com.obledex.app.ui.assets.R as CommonR
import kotlin.math.ceil
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * A missing Jewel entry in action.assets shows as 0 jewels, and onClick is handed straight to
 * SpecialProduct along with its layout coordinates.
 */
@Composable
fun JewelsAd(
    action: AssetAction,
    busy: Boolean,
    adCount: JewelsAdCount,
    modifier: Modifier = Modifier,
    collectable: Boolean = false,
    onClick: (LayoutCoordinates) -> Unit
) {
    Box(modifier) {
        SpecialProduct(
            productUrl = ShopModule.shopProductUri(1),
            busy = busy,
            jewels = action.assets[Asset.Jewel]?.toInt() ?: 0,
            price = {
                val contentColor = LocalContentColor.current
                ProductPrice(Color.Black.copy(alpha = 0.3f)) {
                    // contentColor is read in the price lambda before ProductPrice wraps its
                    // content, and it is passed down explicitly rather than read again inside
                    // AdPrice.
                    AdPrice(adCount, contentColor)
                }
            },
            onClick = onClick,
            content = { isCollectable ->
                if (!isCollectable) {
                    // Only Depleted has its own message, and any other variant shown as not
                    // collectable falls back to the generic not-available text.
                    val text = when (adCount) {
                        is JewelsAdCount.Depleted -> stringResource(R.string.shop_jewels_ad_depleted)
                        else -> stringResource(R.string.tournament_shop_ad_not_available)
                    }
                    // A half-transparent baseColor scrim covers the card, with the message centred
                    // above a 30dp bottom inset.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(EloTheme.colors.baseColor.copy(alpha = 0.5f))
                            .padding(horizontal = 10.dp)
                            .padding(bottom = 30.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text,
                            color = EloTheme.colors.contentColor,
                            style = EloTheme.typography.caption,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            },
            collectable = collectable && adCount.collectable
        )
        // The badge gets the caller's raw collectable flag, not the value combined with
        // adCount.collectable.
        AdCountBadge(
            adCount,
            collectable,
            Modifier.align(Alignment.TopEnd).offset(x = 5.dp, y = (-5).dp)
        )
    }
}

/**
 * Depleted shows the time left until adCount.timeout as hours and minutes, and every other variant
 * shows a video icon with a one-video label.
 */
@Composable
private fun AdPrice(
    adCount: JewelsAdCount,
    contentColor: Color,
) {
    if (adCount is JewelsAdCount.Depleted) {
        // Counts down to the ad timeout, refreshing every 30 seconds until it has passed.
        val timeout by produceState<Duration>(2.hours, adCount.timeout) {
            // The loop also ends when the producer is cancelled, which happens when the composable
            // leaves composition or adCount.timeout changes.
            while (currentCoroutineContext().isActive) {
                val now = EloClock.currentTimeMillis()
                // For example, a timeout 90.5 minutes ahead gives a duration of 90m 30s.
                val duration =
                    (adCount.timeout.epochMillis - now).milliseconds
                value = duration
                // Stops polling once the timeout has passed. The last value stays in place until a
                // new timeout restarts the producer.
                if (duration.isNegative()) {
                    break
                }
                // Because the value only refreshes every 30 seconds, the minute text can lag the
                // real time by up to that much.
                delay(30.seconds)
            }
        }
        // Rounding up means 90.5 minutes becomes 91, shown as 1 h 31 min, and the initial 2-hour
        // value shows as 2 h 0 min until the producer's first update. The first negative reading
        // normally falls within 30 seconds past the deadline, so ceil gives 0 and the text reads 0
        // h 0 min.
        val minutes = ceil(timeout.toDouble(DurationUnit.MINUTES)).toInt()
        Text(
            stringResource(
                R.string.shop_jewels_ad_available_in,
                minutes / 60,
                minutes % 60
            ),
            color = contentColor,
            style = EloTheme.typography.subtitle2,
            textAlign = TextAlign.Center,
        )
    } else {
        Icon(
            painterResource(CommonR.drawable.icon_video),
            contentDescription = null,
            Modifier.size(16.dp),
            tint = contentColor
        )
        Text(
            stringResource(R.string.tournament_shop_one_advert_video),
            Modifier.padding(start = 4.dp),
            color = contentColor,
            style = EloTheme.typography.subtitle2,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun AdCountBadge(
    adCount: JewelsAdCount,
    collectable: Boolean,
    modifier: Modifier = Modifier
) {
    val colors = EloTheme.colors
    // An Available badge uses the shop's secondary colour when the caller marks the tile
    // collectable, and neutral dark otherwise.
    if (adCount is JewelsAdCount.Available) {
        val text =
            stringResource(R.string.shop_available_jewels_ad_count, adCount.count)
        Text(
            text,
            modifier.badge(
                if (collectable) LocalShopColors.current.secondaryColor else colors.neutralDarkColor,
                2.dp,
                colors.baseColor,
            ).padding(horizontal = 10.dp, vertical = 6.dp),
            color = colors.baseColor,
            style = EloTheme.typography.button,
        )
    } else if (adCount is JewelsAdCount.Depleted) {
        // A Depleted badge always shows a count of 0 in the neutral colour, and any other variant
        // draws no badge at all.
        val text =
            stringResource(R.string.shop_available_jewels_ad_count, 0)
        Text(
            text,
            modifier.badge(
                colors.neutralDarkColor,
                2.dp,
                colors.baseColor,
            ).padding(horizontal = 10.dp, vertical = 6.dp),
            color = colors.baseColor,
            style = EloTheme.typography.button,
        )
    }
}
