/*
 * Provides an overlay for the jewels daily streak product. When its Boolean argument says the item
 * is not collectable, it dims the product and shows a centered "collected" caption. When the item
 * is collectable, the lambda emits nothing, so the content beneath stays untouched.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.R

public object `ComposableSingletons$JewelsDailyStreakKt` {
    /**
     * Overlay with the "collected" label, shown while the daily streak can't be collected.
     */
    internal val `lambda$249739962`: @Composable BoxScope.(isCollectable: Boolean) -> Unit =
            { isCollectable ->
        if (!isCollectable) {
            // The background is applied before the padding, so the half-transparent tint covers
            // the whole box, while the padding only shrinks the area the caption is centered in;
            // with 30dp removed at the bottom, the caption sits 15dp above the box's true center.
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
                            stringResource(R.string.shop_jewels_daily_streak_collected),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption
                )
            }
        }
    }

}
