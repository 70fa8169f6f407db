/*
 * Composables that draw a button with a text area, an optional price chip and an optional corner
 * badge. The overloads taking an AssetPrice wrap it in a Cost.Price and pass it to ButtonWithCost.
 * ButtonWithCost turns cost.price into a price slot and cost.badge into a badge slot. It then
 * calls the slot-based ButtonWithPrice, which lays both out around EloButton. ButtonAssetPrice is
 * a separate standalone chip that shows a jewel amount or an EloPlus label, depending on the
 * asset.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.badge
import com.obledex.app.billing.domain.models.price
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.ui.foundation.R

/**
 * Plain-text overload: the string becomes a centered Text in the button's text slot, and the rest
 * is delegated to ButtonWithCost.
 */
@Composable
fun ButtonWithPrice(
    text: String,
    assetPrice: AssetPrice?,
    modifier: Modifier = Modifier,
    spinning: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    ButtonWithCost(
        text = { Text(text, textAlign = TextAlign.Center) },
        modifier = modifier,
        spinning = spinning,
        enabled = enabled,
        cost = remember(assetPrice) {
            // remember is keyed on assetPrice, so a new Cost.Price is built only when assetPrice
            // changes. A null assetPrice gives a null cost, which leaves ButtonWithCost with
            // neither a price chip nor a badge.
            assetPrice?.let { Cost.Price(it) }
        },
        onClick = onClick
    )
}

@Composable
fun ButtonWithPrice(
    text: @Composable BoxScope.() -> Unit,
    assetPrice: AssetPrice?,
    modifier: Modifier = Modifier,
    spinning: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Same as the string overload, but the caller supplies the text slot directly.
    ButtonWithCost(
        text = text,
        modifier = modifier,
        cost = remember(assetPrice) {
            assetPrice?.let { Cost.Price(it) }
        },
        spinning = spinning,
        enabled = enabled,
        onClick = onClick
    )
}

/**
 * Draws a price chip outside a button: Jewel shows the amount followed by a gem icon, EloPlus
 * shows a premium label, and every other asset draws nothing.
 */
@Composable
fun ButtonAssetPrice(
    assetPrice: AssetPrice,
    modifier: Modifier = Modifier,
    actorIsEloPlus: Boolean = false,
    backgroundColor: Color = EloTheme.colors.baseColor,
    contentColor: Color = EloTheme.colors.contentColor
) {
    when (assetPrice.asset) {
        // The vertical padding is applied before background, so the pill sits 4dp inside the full
        // height. The later start and end padding spaces the content inside the pill.
        Asset.Jewel -> Row(
            modifier = modifier
                .fillMaxHeight()
                .padding(vertical = 4.dp)
                .background(backgroundColor, shape = TitleShape)
                .padding(
                    start = 12.dp,
                    end = 10.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The amount is formatted through the integer_label string resource rather than
            // toString.
            Text(
                text = stringResource(R.string.integer_label, assetPrice.amount),
                color = contentColor
            )
            // Color.Unspecified keeps the gem drawable's own colors instead of tinting it with
            // contentColor.
            Icon(
                painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_gem),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 4.dp)
                    .size(21.dp),
                tint = Color.Unspecified
            )
        }

        // An actor who already has EloPlus sees nothing here, because there is no else branch to
        // this if.
        Asset.EloPlus ->
            if (!actorIsEloPlus) {
                Row(
                    modifier = modifier
                        .fillMaxHeight()
                        .padding(vertical = 4.dp)
                        .background(backgroundColor, shape = TitleShape)
                        .padding(start = 6.dp, end = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(id = R.string.elo_plus_label),
                        modifier = Modifier
                            .background(
                                color = EloTheme.colors.premiumColor1,
                                shape = TitleShape
                            )
                            .padding(horizontal = 8.dp, vertical = 1.dp),
                        color = EloTheme.colors.premiumContentColor,
                        style = EloTheme.typography.overlineBold,
                        textAlign = TextAlign.Center
                    )
                }
            }
        else -> Unit
    }
}

/**
 * Base layout: the text slot takes the free width, the optional price slot sits at the end in a
 * rounded chip, and the optional badge is overlaid on the top-end corner.
 */
@Composable
fun ButtonWithPrice(
    text: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonWithPriceColors = ButtonWithPriceDefaults.defaultColors(),
    spinning: Boolean = false,
    enabled: Boolean = true,
    price: (@Composable RowScope.() -> Unit)? = null,
    badge: (@Composable BoxScope.() -> Unit)? = null,
    onClick: () -> Unit
) {
    // The outer Box exists so the badge can be aligned and offset relative to the whole button.
    Box(modifier) {
        EloButton(
            onClick = onClick,
            enabled = enabled,
            spinning = spinning,
            colors = colors.buttonColors,
            contentPadding = PaddingValues(start = 4.dp)
        ) {
            // weight(1f) gives the text box whatever width remains after the price chip and
            // trailing spacer, and centers the text inside it.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                text()
            }
            if (price != null) {
                // Providing LocalContentColor lets Text and Icon inside the price slot default to
                // priceContentColor without being passed a color.
                CompositionLocalProvider(
                    LocalContentColor provides colors.priceContentColor
                ) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .defaultMinSize(minHeight = 30.dp)
                            .background(colors.priceBackgroundColor, TitleShape)
                            .padding(start = 12.dp, end = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) { price() }
                }
                // The trailing gap is 8dp when a price chip is shown and 4dp when it is not,
                // matching the 4dp start content padding.
                Spacer(modifier = Modifier.width(8.dp))
            } else {
                Spacer(modifier = Modifier.width(4.dp))
            }
        }
        if (badge != null) {
            // The badge is shifted 5dp right and 5dp up, so it overhangs the button's top-end
            // corner.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 5.dp, y = (-5).dp)) {
                badge()
            }
        }
    }
}

/**
 * Maps a Cost onto the slot-based ButtonWithPrice. A null cost, or a cost with no price or badge,
 * leaves the matching slot null, so that part is not drawn.
 */
@Composable
fun ButtonWithCost(
    text: @Composable BoxScope.() -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonWithPriceColors = ButtonWithPriceDefaults.defaultColors(),
    spinning: Boolean = false,
    enabled: Boolean = true,
    cost: Cost? = null,
    onClick: () -> Unit,
) {
    ButtonWithPrice(
        modifier = modifier,
        colors = colors,
        text = text,
        price = cost?.price?.let {
            {
                // Non-EloPlus prices are drawn through AssetPrice with button typography. EloPlus
                // shows the premium label instead of an amount, with slightly larger padding than
                // in ButtonAssetPrice.
                if (it.asset != Asset.EloPlus)
                    AssetPrice(
                        price = it,
                        contentColor = colors.priceContentColor,
                        textStyle = EloTheme.typography.button
                    )
                else
                    Text(
                        text = stringResource(id = R.string.elo_plus_label),
                        modifier = Modifier
                            .background(
                                color = EloTheme.colors.premiumColor1,
                                shape = TitleShape
                            )
                            .padding(horizontal = 12.dp, vertical = 2.dp),
                        color = EloTheme.colors.premiumContentColor,
                        style = EloTheme.typography.overlineBold
                    )
            }
        },
        spinning = spinning,
        enabled = enabled,
        badge = cost?.badge?.let {
            {
                // The badge value from the cost is passed straight to FreeOfCostBadge.
                FreeOfCostBadge(it)
            }
        },
        onClick = onClick
    )
}
