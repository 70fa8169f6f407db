/*
 * Draws a shop product card that crossfades between a plain look and a collectable look. The
 * crossfaded state controls the background gradient, whether the jewel count is shown, the price's
 * content color and whether the product content is enabled. Colors come from LocalShopColors, and
 * the border color comes from EloTheme. The price slot and the inner content receive the state,
 * but the outer content does not.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.ui.common.LocalShopColors

@Composable
fun SpecialProduct(
    productUrl: String,
    busy: Boolean,
    jewels: Int?,
    price: @Composable (collectable: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.(collectable: Boolean) -> Unit = { },
    outerContent: @Composable (BoxScope.() -> Unit)? = null,
    collectable: Boolean = false,
    triggerClick: Boolean = false,
    onClick: (LayoutCoordinates) -> Unit
) {
    // Inside the lambda, use c rather than collectable. While the fade runs, both the old and the
    // new state are composed, and each has its own c.
    Crossfade(
        targetState = collectable,
        modifier = modifier
    ) { c ->
        with (LocalShopColors.current) { 
            ProductCard(
                background = Brush.verticalGradient(
                    if (!c) listOf(neutralLightColor, baseColor)
                    else listOf(freeJewelsGradient1, freeJewelsGradient2)
                ),
                modifier = Modifier.fillMaxSize(),
                borderColor = EloTheme.colors.baseColor,
                outerContent = outerContent
            ) {
                // Null coordinates are dropped, so onClick only ever receives non-null
                // LayoutCoordinates.
                ProductContent(
                    onClick = { coordinates -> coordinates?.let(onClick) },
                    jewels = if (c) jewels else null,
                    productUrl = productUrl,
                    price = {
                        CompositionLocalProvider(
                            LocalContentColor provides if (c) baseColor else contentColor
                        ) { price(c) }
                    },
                    jewelsColor = Color(0xB3117588),
                    enabled = c,
                    null,
                    triggerClick = triggerClick,
                )
                content(c)
                // Composed after the product content and content(c), with contentColor at 30%
                // alpha and baseColor.
                Busy(
                    busy,
                    contentColor.copy(alpha = 0.3f),
                    baseColor
                )
            }
        }
    }
}
