/*
 * Holds prebuilt composable lambdas as shared single values, so callers can pass the same instance
 * every time instead of building a new lambda on each composition. Three of them draw ranking
 * section dividers, each pairing a localized heading with a RankingDividerType style. The rest are
 * a full-width box in the theme's neutral light color and empty slot contents.
 */
package com.obledex.app.feature.tournament.ui.rankings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.events.R

object ComposableSingletons {
    val backgroundBox: @Composable BoxScope.() -> Unit = {
        Box(Modifier.fillMaxWidth().background(EloTheme.colors.neutralLightColor))
    }

    /**
     * Each divider needs a LazyItemScope receiver, so it can only be passed where a lazy list item
     * is expected.
     */
    val top3Divider: @Composable LazyItemScope.() -> Unit = {
        RankingDivider(stringResource(R.string.tournament_top_3), RankingDividerType.Top3)
    }

    val topTenPercentDivider: @Composable LazyItemScope.() -> Unit = {
        RankingDivider(
            stringResource(R.string.tournament_top_10_percent),
            RankingDividerType.TopTenPercent
        )
    }

    val othersDivider: @Composable LazyItemScope.() -> Unit = {
        RankingDivider(
            stringResource(R.string.tournament_leaderboard_players),
            RankingDividerType.Others
        )
    }

    /**
     * These are no-op contents for slots that take a row or box lambda but should draw nothing.
     */
    val emptyRow: @Composable RowScope.() -> Unit = {}
    val emptyBox: @Composable BoxScope.() -> Unit = {}
    val emptyRowSecond: @Composable RowScope.() -> Unit = {}

}
