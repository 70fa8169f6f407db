/*
 * Draws the shop card for a jewels gift: a ProductCard whose background is a vertical gradient
 * from the shop colors' base to neutral light, holding a centered headline and a caption built
 * from the gift's numbers.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.domain.models.JewelsGift
import com.obledex.app.feature.shop.ui.common.LocalShopColors

/**
 * The jewels gift card: how many of the required matches are played and the jewels it gives.
 */
@Composable
fun JewelsGift(
    jewelsGift: JewelsGift,
    modifier: Modifier = Modifier,
) {
    // Read from the LocalShopColors composition local, so the card follows whatever shop palette
    // an enclosing provider sets.
    val colors = LocalShopColors.current
    ProductCard(
        background = Brush.verticalGradient(listOf(colors.baseColor, colors.neutralLightColor)),
        modifier = modifier,
        outerContent = `ComposableSingletons$JewelsGiftKt`.`lambda$364680035`,
    ) {
        // 20dp side and 16dp vertical padding inside the card, with 6dp between the two texts.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.shop_jewels_gift_headline),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1,
            )
            // The string resource must take three arguments in this order: count, total, jewels.
            Text(
                text = stringResource(R.string.shop_jewels_gift_text, jewelsGift.count, jewelsGift.total, jewelsGift.jewels),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.caption,
            )
        }
    }
}
