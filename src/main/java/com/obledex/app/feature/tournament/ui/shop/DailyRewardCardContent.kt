/*
 * Fills the daily reward card. While the reward is not collected, it shows the reward's jewel
 * amount with an overlay and a positive bonus. It adds a half-transparent note when isCollected is
 * set, and it always places a busy indicator on top. All inputs are fixed at construction, and
 * invoke draws them inside the card's box unless Compose lets it skip.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Reward
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.tournament.R

private class DailyRewardCardContent(
    private val reward: Reward,
    private val collected: Boolean,
    private val dailyRewardAd: Reward?,
    private val onClick: (LayoutCoordinates) -> Unit,
    private val productUrl: String,
    private val price: String,
    private val priceColor: Color,
    private val priceBackground: Color,
    private val dirty: Int,
    private val isCollected: Boolean,
    private val colors: EloColors,
    private val busy: Boolean
) : Function3<BoxScope, Composer, Int, Unit> {

    override fun invoke(boxScope: BoxScope, composer: Composer, changed: Int) {
        // Skip recomposition when none of the inputs changed
        if ((changed and 0x51 xor 0x10) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val jewel = reward.assets[Asset.Jewel] ?: 0
            // This is how many more jewels dailyRewardAd gives than the base reward: an ad of 15
            // against a reward of 10 gives 5, and a null ad gives -10.
            val diff = (dailyRewardAd?.assets?.get(Asset.Jewel) ?: 0) - jewel
            // When collected is false, stock is set, overlay is on and a diff of 5 is shown while
            // -10 becomes null. When collected is true, stock and overlayDiff are null.
            ProductContent(
                onClick = onClick,
                stock = jewel.takeIf { !collected },
                productUrl = productUrl,
                price = price,
                priceColor = priceColor,
                priceBackground = priceBackground,
                contentBackground = Color.White,
                overlay = !collected,
                overlayDiff = diff.takeIf { !collected && it > 0 },
                composer = composer,
                dirty = (dirty shr 18 and 14) or 1_572_864 or (dirty and 896)
            )
            // This keeps the conditional Text in its own group, so the following Busy call keeps
            // its slots whether or not the Text is emitted.
            composer.startReplaceableGroup(1268508156)
            if (isCollected) {
                val info = stringResource(id = R.string.tournament_shop_collected_info)
                // The Text fills the box, so its half-transparent background dims the product
                // content drawn before it.
                Text(
                    text = info,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colors.baseColor.copy(alpha = 0.5f))
                        .padding(start = 2.dp, top = 12.dp, end = 2.dp),
                    style = EloTheme.typography.body2,
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center
                )
            }
            composer.endReplaceableGroup()
            // It is drawn last, so it sits above the product content and the collected note.
            Busy(
                busy = busy,
                colors = colors,
                composer = composer,
                dirty = dirty shr 9 and 14
            )
        }
    }
}
