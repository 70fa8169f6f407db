/*
 * Three composables draw the reward and price badges for purchasable assets. AssetRewardBadge
 * draws a gradient pill holding a "+" and a gain icon for Jewel rewards. AssetPriceBadge chooses
 * the background, padding, colors and text style for each asset and hands the content to
 * AssetPrice. AssetPrice writes the jewel amount followed by a gem icon, or the EloPlus label.
 * Assets other than Jewel and EloPlus draw no content in any of the three functions.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.AssetReward
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.badge
import com.obledex.app.ui.assets.R

/**
 * The Row and its styling are applied before the asset is checked, so a non-Jewel reward still
 * shows an empty gradient pill at least 21.dp tall.
 */
@Composable
public fun AssetRewardBadge(
    reward: AssetReward,
    modifier: Modifier = Modifier,
    borderColor: Color? = null,
) {
    // Background and the optional 2.dp border sit on the outer bounds ahead of padding, so the
    // padding insets only the content. A null borderColor adds an empty Modifier and draws no
    // border.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier
            .defaultMinSize(
                minWidth = 0.dp,
                minHeight = 21.dp,
            )
            .background(
                brush = EloTheme.colors.primarySecondaryGradient,
                shape = EloShapes.badge,
            )
            .then(if (borderColor != null) Modifier.border(2.dp, borderColor, EloShapes.badge) else Modifier)
            .padding(
                horizontal = 4.dp,
                vertical = 2.dp,
            ),
    ) {
        val typography = EloTheme.typography
        val colors = EloTheme.colors

        // The reward's amount is never shown; a Jewel reward is always drawn as "+" and the icon.
        when (reward.asset) {
            Asset.Jewel -> {
                Text(
                    text = buildAnnotatedString {
                        append("+")
                    },
                    style = typography.overlineBold,
                    color = colors.baseColor,
                )
                // A Color.Unspecified tint leaves the drawable in its own colors instead of
                // tinting it to one color.
                Icon(
                    painter = painterResource(id = R.drawable.icon_gain),
                    contentDescription = null,
                    modifier = Modifier.size(
                        width = 23.dp,
                        height = 19.dp,
                    ),
                    tint = Color.Unspecified,
                )
            }
            else -> {}
        }
    }
}

/**
 * borderColor is used only in the EloPlus branch; the Jewel badge has a flat baseColor background
 * and no border.
 */
@Composable
public fun AssetPriceBadge(
    price: AssetPrice,
    modifier: Modifier = Modifier,
    borderColor: Color = EloTheme.colors.baseColor,
) {
    val colors = EloTheme.colors
    when (price.asset) {
        Asset.Jewel -> {
            // Passing a fixed iconSize of 16.dp skips AssetPrice's size calculation based on the
            // font.
            AssetPrice(
                price = price,
                modifier = modifier
                    .defaultMinSize(
                        minWidth = 0.dp,
                        minHeight = 21.dp,
                    )
                    .background(
                        color = colors.baseColor,
                        shape = EloShapes.badge,
                    )
                    .padding(
                        horizontal = 4.dp,
                        vertical = 2.dp,
                    ),
                contentColor = colors.contentColor,
                textStyle = EloTheme.typography.button,
                iconSize = 16.dp,
            )
        }
        // The EloPlus badge uses the shared badge modifier with a 2.dp border, and its horizontal
        // padding is 6.dp instead of 4.dp.
        Asset.EloPlus -> {
            AssetPrice(
                price = price,
                modifier = modifier
                    .defaultMinSize(
                        minWidth = 0.dp,
                        minHeight = 21.dp,
                    )
                    .badge(
                        color = colors.premiumColor1,
                        border = 2.dp,
                        borderColor = borderColor,
                    )
                    .padding(
                        horizontal = 6.dp,
                        vertical = 2.dp
                    ),
                contentColor = colors.premiumContentColor,
                textStyle = EloTheme.typography.overlineBold,
            )
        }
        else -> {}
    }
}

/**
 * The modifier goes straight to the Row, so callers supply any background, minimum size and
 * padding. AssetPriceBadge relies on this.
 */
@Composable
public fun AssetPrice(
    price: AssetPrice,
    modifier: Modifier = Modifier,
    contentColor: Color = EloTheme.colors.contentColor,
    textStyle: TextStyle = EloTheme.typography.overlineBold,
    iconSize: Dp? = null,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier,
    ) {
        when (price.asset) {
            Asset.Jewel -> {
                Text(
                    text = buildAnnotatedString {
                        // The amount is formatted through the integer_label string resource and is
                        // not converted to a string directly.
                        append(stringResource(id = com.obledex.app.ui.foundation.R.string.integer_label, price.amount))
                    },
                    style = textStyle,
                    color = contentColor,
                )
                // Without an explicit size the icon follows the text's sp font size, else 14.dp.
                val size = (iconSize ?: if (textStyle.fontSize.isSpecified && textStyle.fontSize.type == TextUnitType.Sp) {
                    // toDp converts sp using the font scale. For example, 12.sp at a font scale of
                    // 1.5 gives 18.dp, and adding 1.dp makes the icon 19.dp.
                    LocalDensity.current.run {
                        textStyle.fontSize.toDp() + 1.dp
                    }
                } else {
                    // This fallback covers unspecified sizes and em-based sizes, because em has no
                    // fixed dp value.
                    14.dp
                })
                // The 4.dp start padding is added outside the size modifier, so the icon takes up
                // size plus 4.dp of width next to the amount.
                Icon(
                    painter = painterResource(id = R.drawable.icon_gem),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(
                            start = 4.dp,
                        )
                        .size(size),
                    tint = Color.Unspecified,
                )
            }
            // EloPlus shows only the label, and price.amount is ignored.
            Asset.EloPlus -> {
                Text(
                    text = stringResource(id = com.obledex.app.ui.foundation.R.string.elo_plus_label),
                    style = textStyle,
                    color = contentColor,
                    textAlign = TextAlign.Center,
                )
            }
            else -> {}
        }
    }
}
