/*
 * Chooses the badge for a Cost. Free costs show their badge through FreeOfCostBadge, and priced
 * costs show their price through AssetPriceBadge. Both are bordered with the theme's baseColor and
 * take the caller's modifier.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.compose.ui.EloTheme

@Composable
fun CostBadge(
  cost: Cost,
  modifier: Modifier = Modifier
) {
  when (cost) {
    is Cost.Free -> FreeOfCostBadge(
      badge = cost.badge,
      modifier = modifier,
      borderColor = EloTheme.colors.baseColor
    )

    is Cost.Price -> AssetPriceBadge(
      price = cost.price,
      modifier = modifier,
      borderColor = EloTheme.colors.baseColor
    )
  }
}
