/*
 * Provides the pieces of the try Elo Plus product card: a price label carrying the try Elo Plus
 * text, an overlay that dims the card with a thank-you caption when it is not collectable, and a
 * free badge at the top end corner colored from LocalShopColors. The price lambda ignores its
 * Boolean argument. The overlay draws nothing while the product is collectable.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.ui.common.LocalShopColors

public object `ComposableSingletons$TryEloPlusKt` {
    /**
     * Price label with the "try Elo Plus" text.
     */
    internal val `lambda$_206685027`: @Composable (Boolean) -> Unit = {
        val contentColor = LocalContentColor.current
        ProductPrice(
            priceBackground =
                    Color.Black.copy(alpha =
                0.3f
            )
        ) {
            // The content color is read before ProductPrice runs, so the text uses the color in
            // effect where the price lambda is composed rather than any value set inside
            // ProductPrice; the label sits on black at 30% alpha with 4dp padding at its start.
            Text(
                text =
                        stringResource(R.string.tournament_shop_try_elo_plus),
                modifier = Modifier.padding(start = 4.dp),
                color = contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle2
            )
        }
    }

    /**
     * Overlay with the thank-you label, shown while the product can't be collected.
     */
    internal val `lambda$_996708376`: @Composable BoxScope.(isCollectable: Boolean) -> Unit =
            { isCollectable ->
        if (!isCollectable) {
            // As in the daily streak overlay, the tint is applied before the padding so it fills
            // the whole card, and the 30dp bottom padding lifts the centered caption 15dp above
            // the card's center.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color =
                                EloTheme.colors.baseColor.copy(alpha =
                            0.5F
                        )
                    )
                    .padding(horizontal = 10.dp)
                    .padding(bottom = 30.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text =
                            stringResource(R.string.tournament_shop_thank_you_for_elo_plus),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption
                )
            }
        }
    }

    /**
     * Free badge in the top end corner of the product.
     */
    internal val `lambda$686920105`: @Composable BoxScope.() -> Unit = {
        ShopFreeBadge(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 5.dp, y = (-5).dp),
            badgeColor = LocalShopColors.current.secondaryColor
        )
    }

}
