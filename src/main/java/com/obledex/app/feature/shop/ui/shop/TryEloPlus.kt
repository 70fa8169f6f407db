package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.jewels
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.ShopModule
import com.obledex.app.ui.foundation.R

/**
 * collectable defaults to action.applicable but can be overridden. uncollectable always follows
 * action.applicable, so passing collectable = true cannot clear the uncollectable state.
 */
@Composable
fun TryEloPlus(
    action: AssetAction,
    busy: Boolean,
    modifier: Modifier = Modifier,
    collectable: Boolean = action.applicable,
    onClick: (LayoutCoordinates) -> Unit,
) {
    // The price shown is the jewel amount of the action's assets.
    SpecialProduct(
        uri = ShopModule.shopProductUri(2),
        title = { Text(text = stringResource(R.string.shop_elo_plus)) },
        price = action.assets.jewels,
        onClick = onClick,
        modifier = modifier,
        uncollectable = !action.applicable,
        collectable = collectable,
        busy = busy,
        badge = {
            Image(
                painter = painterResource(R.drawable.ic_plus_desc),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
            )
        },
        description = {
            if (it) {
                // The boolean given to description selects between the trial content and the
                // not-applicable message with a free badge.
                Column {
                    Text(text = stringResource(R.string.shop_elo_plus_desc))
                    StartOutlinedButton(text = stringResource(R.string.shop_elo_trial), startLoading = true)
                }
            } else {
                Column {
                    Text(text = stringResource(R.string.not_applicable_msg))
                    ShopFreeBadge()
                }
            }
        },
    )
}

@Composable
fun ShopFreeBadge(
    modifier: Modifier = Modifier,
    text: String = stringResource(R.string.free_badge_label),
    textColor: Color = EloTheme.colors.baseColor,
    badgeColor: Color = EloTheme.colors.onlineColor,
    borderColor: Color = EloTheme.colors.baseColor,
) {
    // badge comes before padding, so the badge fill and its 2.dp border wrap the 10.dp × 6.dp
    // padding around the text.
    Text(
        text = text,
        modifier = modifier
            .badge(badgeColor, 2.dp, borderColor, EloShapes.badge)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        color = textColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.button,
    )
}
