/*
 * Wraps JoinTournamentButton in a full-width, 48 dp layout. The actor, action, event callback and
 * tournament are forwarded unchanged.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentViewModel

private class JoinButtonContent(
    private val actor: User,
    private val action: TournamentViewModel.Action,
    private val onEvent: (TournamentEvent) -> Unit,
    private val tournament: Tournament,
) {

    @Composable
    operator fun invoke() {
        JoinTournamentButton(
            actor = actor,
            action = action,
            onEvent = onEvent,
            tournament = tournament,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
        )
    }
}
