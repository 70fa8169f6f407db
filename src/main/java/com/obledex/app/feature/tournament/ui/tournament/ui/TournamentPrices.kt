package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.ui.tournament.ui.TournamentPrices

/**
 * Adds a header item and a medals item with fixed keys. Calling this twice in one list fails on
 * duplicate keys.
 */
fun LazyListScope.tournamentPrices(tournament: Tournament, gamePackage: GamePackage) {
    item(key = "medals_header") {
        // Always uses the neutral theme colors, even for puzzles, unlike the multiday divider.
        ListDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            label = stringResource(R.string.tournament_prices_divider),
            backgroundColor = SolidColor(EloTheme.colors.neutralLightColor),
            contentColor = EloTheme.colors.contentColor
        )
    }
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
