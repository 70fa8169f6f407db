/*
 * Adds a medals section to a lazy list: a header item, then a full-width TournamentPrices item for
 * the given tournament and game package, with bottom padding.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.ui.common.TournamentPrices

fun LazyListScope.tournamentPrices(tournament: Tournament, gamePackage: GamePackage) {
    // The header's content is one stored composable lambda passed as it is, so no header block is
    // declared here.
    item(key = "medals_header", content = ComposableSingletonsTournamentPricesKt.lambda582010363)
    item(key = "medals") {
        TournamentPrices(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 6.dp),
            tournament = tournament,
            gamePackage = gamePackage
        )
    }
}
