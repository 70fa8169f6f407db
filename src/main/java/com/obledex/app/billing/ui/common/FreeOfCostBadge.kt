/*
 * Chooses the badge composable for each FreeOfCostBadge case and passes the caller's modifier to
 * it. Every branch except a non-EloPlus price also receives borderColor, which defaults to the
 * theme's base color.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.compose.ui.BookmarkBadge
import com.obledex.app.compose.ui.EloPlusBadge
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.FreeBadge
import com.obledex.app.compose.ui.GameOfTheWeekBadge

@Composable
fun FreeOfCostBadge(
    badge: FreeOfCostBadge,
    modifier: Modifier = Modifier,
    borderColor: Color = EloTheme.colors.baseColor,
) {
    when (badge) {
        is FreeOfCostBadge.Reward -> AssetRewardBadge(
            reward = badge.reward,
            modifier = modifier,
            borderColor = borderColor,
        )
        is FreeOfCostBadge.Price -> when {
            // A price in the EloPlus asset shows the same badge as the EloPlus case below. Any
            // other asset gets AssetPriceBadge, which is given no border color.
            badge.price.asset == Asset.EloPlus -> EloPlusBadge(
                modifier = modifier,
                borderColor = borderColor,
            )
            else -> AssetPriceBadge(
                price = badge.price,
                modifier = modifier,
            )
        }
        FreeOfCostBadge.GameOfTheWeek -> GameOfTheWeekBadge(
            modifier = modifier,
            borderColor = borderColor,
        )
        FreeOfCostBadge.Bookmark -> BookmarkBadge(
            modifier = modifier,
            borderColor = borderColor,
        )
        FreeOfCostBadge.Free -> FreeBadge(
            borderColor = borderColor,
            modifier = modifier,
        )
        // This renders the same badge as a Price whose asset is EloPlus.
        FreeOfCostBadge.EloPlus -> EloPlusBadge(
            borderColor = borderColor,
            modifier = modifier,
        )
    }
}
