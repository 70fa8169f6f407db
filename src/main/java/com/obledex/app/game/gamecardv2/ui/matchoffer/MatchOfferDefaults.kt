/*
 * Holds a shared 50.dp spacing constant for the match-offer layouts.
 */
package com.obledex.app.game.gamecardv2.ui.matchoffer

import androidx.compose.ui.unit.dp

object MatchOfferDefaults {
    val PlayerSpacing = 50.dp
}
