/*
 * Bundles a stripe height with two flags, one for actor ranking and one for the emojis row.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.ui.unit.Dp

data class TournamentMatchLayoutState(
        val stripeHeight: Dp,
        val withActorRanking: Boolean,
        val withEmojisRow: Boolean,
)
