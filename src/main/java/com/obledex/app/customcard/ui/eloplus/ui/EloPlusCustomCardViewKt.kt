/*
 * Draws a card background: variants 0 to 2 show a bundled webp from the elo_plus custom card
 * assets, and any other variant fills the modifier's area with the theme base color.
 */
package com.obledex.app.customcard.ui.eloplus.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.assets.AssetUris

@Composable
internal fun Background(variant: Int, modifier: Modifier) {
    when (variant) {
        0, 1, 2 -> {
            // The inner else only sees 2, since the outer branch admits just 0, 1 and 2.
            val name = when (variant) {
                0 -> "yooloo_bg.webp"
                1 -> "spotthedifference_bg.webp"
                else -> "rummyclub_bg.webp"
            }
            // The placeholder uses the same base color as the non-image branch.
            EloImage(
                data = AssetUris.create("customcards/elo_plus/$name"),
                modifier = modifier,
                placeholder = { Box(modifier = Modifier.fillMaxSize().background(EloTheme.colors.baseColor)) }
            )
        }
        else -> Box(modifier = modifier.then(Modifier.background(EloTheme.colors.baseColor)))
    }
}
