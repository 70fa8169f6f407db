/*
 * Fixed dp sizes for the tournament match layout; some are derived from others.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.ui.unit.dp

object TournamentMatchDefaults {

        val AvatarSize = 58.dp

        val FixedHeaderHeight = 68.dp

        val PlayerHeight = 80.dp
        val PlayerWidth = 80.dp

        val InfoTextHeight = 50.dp
        /**
         * 50 + 4 + 8 gives 62.dp.
         */
        val InfoTextHeightWithPadding = InfoTextHeight +
                        4.dp +
                        8.dp

        val EmojisRowHeight = 48.dp

        val StripeHeight = 20.dp
        /**
         * Follows FixedHeaderHeight, so it is 68.dp.
         */
        val StripeHeightExpanded = FixedHeaderHeight

        val ActorRankingHeight = 62.dp

}
