/*
 * Handles the invite-friends tap by navigating to the share-tournament screen. Only the
 * tournament's id is passed as the screen arguments.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ShareTournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.tournament.domain.models.Tournament

internal class InviteFriendsClick(
    private val navigator: EloNavigation,
    private val tournament: Tournament,
) : () -> Unit {

    override operator fun invoke() {
        val args = ShareTournamentArgs(tournament.tournamentId)
        navigator.navigate(ScreenName.ShareTournament, args)
    }
}
