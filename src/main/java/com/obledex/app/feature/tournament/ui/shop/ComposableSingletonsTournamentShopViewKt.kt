/*
 * Keeps two fixed composable lambdas for the tournament shop as stored values, so each reference
 * shares one instance. One is a lazy-list item showing a centred hint caption in the neutral dark
 * colour. The other is a subtitle1 headline meant for a Box.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.tournament.R

internal object `ComposableSingletons$TournamentShopViewKt` {
    /**
     * Padding is 15 dp left, right and below but only 6 dp above, so the hint sits closer to the
     * content above it than below.
     */
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 15.dp,
                    top = 6.dp,
                    end = 15.dp,
                    bottom = 15.dp
                ),
            textAlign = TextAlign.Center,
            text = stringResource(R.string.tournament_shop_product_hint),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.caption
        )
    }

    /**
     * The BoxScope receiver only allows this to be used as Box content. No alignment from the
     * scope is applied.
     */
    internal val `lambda-2`: @Composable BoxScope.() -> Unit = {
        Text(text = stringResource(R.string.tournament_shop_headline), style = EloTheme.typography.subtitle1)
    }
}
