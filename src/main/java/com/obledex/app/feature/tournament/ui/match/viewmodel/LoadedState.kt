/*
 * Assembles the Loaded match state from the tournament, match context, user, game package and
 * starting rank.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry

/**
 * Argument names differ from the state's fields: currentUser is stored as actor and previousRank
 * as actorRank. acknowledgeResultsFinished later reads actorRank back as previousRank.
 */
internal fun loadedState(
    tournament: Tournament,
    matchContext: AbstractMatchContext,
    currentUser: User,
    gamePackage: GamePackageFiles,
    previousRank: TournamentLeaderboardEntry,
    allowEmojis: Boolean,
): TournamentMatchViewModel.State = TournamentMatchViewModel.State.Loaded(
    tournament = tournament,
    matchContext = matchContext,
    actor = currentUser,
    gamePackage = gamePackage,
    actorRank = previousRank,
    allowEmojis = allowEmojis,
)
