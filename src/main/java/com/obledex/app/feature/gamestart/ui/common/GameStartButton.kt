/*
 * Wraps ButtonWithPrice as a game start button with a centred text label. It builds the price and
 * badge slots only when the matching argument is given. Colours, the spinner flag, the enabled
 * state and the click handler go straight through to ButtonWithPrice.
 */
package com.obledex.app.feature.gamestart.ui.common

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.ui.common.ButtonAssetPrice
import com.obledex.app.billing.ui.common.ButtonWithPrice
import com.obledex.app.billing.ui.common.ButtonWithPriceColors
import com.obledex.app.billing.ui.common.ButtonWithPriceDefaults
import com.obledex.app.billing.ui.common.FreeOfCostBadge

@Composable
fun GameStartButton(
    text: String,
    modifier: Modifier = Modifier,
    colors: ButtonWithPriceColors = ButtonWithPriceDefaults.defaultColors(),
    spinning: Boolean = false,
    enabled: Boolean = true,
    price: AssetPrice? = null,
    badge: FreeOfCostBadge? = null,
    onClick: () -> Unit,
) = ButtonWithPrice(
    colors = colors,
    spinning = spinning,
    enabled = enabled,
    modifier = modifier,
    text = { Text(text, textAlign = TextAlign.Center) },
    price = if (price != null) {
        { ButtonAssetPrice(price) }
    } else {
        // A missing price gives a null slot rather than an empty lambda, so price = null reaches
        // ButtonWithPrice as price = null.
        null
    },
    badge = if (badge != null) {
        { FreeOfCostBadge(badge) }
    } else {
        // The badge slot follows the same rule: FreeOfCostBadge(badge) is composed only when the
        // caller supplied a badge.
        null
    },
    onClick = onClick,
)
