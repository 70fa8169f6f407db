/*
 * Renders two shop composables that share no state. TryEloPlus fills a SpecialProduct card: it
 * uses a fixed product URI, takes the jewel count from the action's assets and uses fixed price,
 * content and outer-content slots. It passes busy, modifier, collectable and onClick through
 * unchanged. ShopFreeBadge draws a themed text label inside a bordered badge shape.
 */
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
 * collectable defaults to action.applicable but can be overridden; while it is false the product
 * shows the thank-you overlay.
 */
@Composable
fun TryEloPlus(
    action: AssetAction,
    busy: Boolean,
    modifier: Modifier = Modifier,
    collectable: Boolean = action.applicable,
    onClick: (LayoutCoordinates) -> Unit,
) {
    // SpecialProduct does the drawing and click handling, and the click callback receives
    // LayoutCoordinates.
    SpecialProduct(
        productUrl = ShopModule.shopProductUri(2),
        busy = busy,
        jewels = action.assets.jewels,
        price = `ComposableSingletons$TryEloPlusKt`.`lambda$_206685027`,
        modifier = modifier,
        content = `ComposableSingletons$TryEloPlusKt`.`lambda$_996708376`,
        outerContent = `ComposableSingletons$TryEloPlusKt`.`lambda$686920105`,
        collectable = collectable,
        onClick = onClick,
    )
}

/**
 * Each default is read from string resources or the theme when the function is called, so the
 * badge follows the current locale and colors unless a caller overrides a value.
 */
@Composable
fun ShopFreeBadge(
    modifier: Modifier = Modifier,
    text: String = stringResource(R.string.free_badge_label),
    textColor: Color = EloTheme.colors.baseColor,
    badgeColor: Color = EloTheme.colors.onlineColor,
    borderColor: Color = EloTheme.colors.baseColor,
) {
    // The caller's modifier comes first, so outer size or placement applies outside the badge. The
    // badge with its 2dp border comes before the padding, so the 10dp by 6dp padding sits inside
    // the colored shape.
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
