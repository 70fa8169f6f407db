/*
 * Draws a full-width, tappable game-start option card. The first overload arranges a fixed-size
 * icon box, a text column and an optional chevron, then hands that row to the second overload. The
 * second overload draws the translucent shaped background, appends a price when the cost yields
 * one, layers BusyOverlay over the row and pins a badge to the top-right corner.
 * PlayWithButtonHeadline and PlayWithButtonSubline set the content color and text style for text
 * placed in the content slot.
 */
package com.obledex.app.feature.gamestart.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.badge
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.ui.common.ButtonAssetPrice
import com.obledex.app.billing.ui.common.FreeOfCostBadge
import com.obledex.app.compose.ui.BusyOverlay
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.ui.assets.R

@Composable
fun PlayWithButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    clickable: Boolean = true,
    spinning: Boolean = false,
    cost: Cost? = null,
    isLink: Boolean = false,
    icon: @Composable BoxScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // Read once here, so the icon size follows the current window size class.
    val wsc = LocalWindowSizeClass.current

    // No contentPadding is passed, so the second overload's window-size default applies.
    PlayWithButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        clickable = clickable,
        spinning = spinning,
        cost = cost
    ) {
        Box(
            modifier = Modifier.size(PlayWithButtonDefaults.iconSize(wsc))
        ) {
            icon()
        }

        // weight(1F) takes all width left after the icon, which pushes the chevron and any price
        // to the trailing edge.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(start = 15.dp)
                .weight(1F)
        ) {
            content()
        }

        // The chevron is only decoration (null contentDescription); isLink does not change click
        // handling.
        if (isLink) {
            Icon(
                painter = painterResource(id = R.drawable.icon_chevron_right),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = EloTheme.colors.contentColor
            )
        }
    }
}

@Composable
fun PlayWithButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    clickable: Boolean = true,
    spinning: Boolean = false,
    cost: Cost? = null,
    contentPadding: PaddingValues = PlayWithButtonDefaults.contentPadding(LocalWindowSizeClass.current),
    content: @Composable RowScope.() -> Unit
) {
    // Both are null when cost is null; otherwise each may still be null on its own, and each is
    // checked separately below.
    val badge = cost?.badge
    val price = cost?.price

    // The 24dp horizontal padding lies outside the badge's Box, so the badge offset below can
    // stick past the card corner without being clipped by the screen edge.
    Box(
        modifier = modifier.padding(horizontal = 24.dp)
    ) {
        // IntrinsicSize.Min sizes this box to the row's natural height, at least 62dp, so
        // BusyOverlay spans the same area as the row. enabled only dims it to half opacity; clicks
        // depend on clickable and spinning.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .defaultMinSize(minHeight = 62.dp)
                .alpha(if (enabled) 1F else 0.5F),
        ) {
            // background comes before clickable, and padding comes after it, so the shape and the
            // touch area both cover the padded region. Example: clickable=true with spinning=true
            // gives enabled=false, which blocks repeat taps while busy.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = EloTheme.colors.neutralLightColor.copy(alpha = 0.5F),
                        shape = PlayWithButtonDefaults.Shape
                    )
                    .clickable(
                        enabled = clickable && spinning.not(),
                        onClick = onClick
                    )
                    .padding(contentPadding),
                verticalAlignment = Alignment.CenterVertically
            ) {
                content()

                // The 6dp spacer is added only with the price, so content with no price reaches
                // the padded edge.
                if (price != null) {
                    Spacer(modifier = Modifier.width(6.dp))
                    ButtonAssetPrice(
                        assetPrice = price,
                        modifier = Modifier.height(36.dp)
                    )
                }
            }

            BusyOverlay(busy = spinning)
        }

        // The badge is drawn outside the dimmed box, so it is never faded; it is left out entirely
        // while disabled. The offset moves it 5dp right and 5dp up from the top-end corner.
        if (enabled && badge != null) {
            FreeOfCostBadge(
                badge = badge,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(5.dp, (-5).dp)
            )
        }
    }
}

/**
 * Only affects composables that read LocalContentColor or LocalTextStyle, such as Material Text.
 */
@Composable
fun PlayWithButtonHeadline(
    content: @Composable () -> Unit
) = CompositionLocalProvider(
    LocalContentColor provides EloTheme.colors.contentColor,
    LocalTextStyle provides EloTheme.typography.body2,
) {
    content()
}

/**
 * Uses the darker neutral color and caption style to set the secondary line apart from the
 * headline.
 */
@Composable
fun PlayWithButtonSubline(
    content: @Composable () -> Unit
) = CompositionLocalProvider(
    LocalContentColor provides EloTheme.colors.neutralDarkColor,
    LocalTextStyle provides EloTheme.typography.caption,
) {
    content()
}
