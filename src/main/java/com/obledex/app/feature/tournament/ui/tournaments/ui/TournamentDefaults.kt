/*
 * Holds the 12 dp rounded shape used to clip tournament card backgrounds.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object TournamentDefaults {
    val tournamentPackageShape: RoundedCornerShape = RoundedCornerShape(12.dp)
}
