/*
 * Builds the loaded state by copying a Loading state with the actor user, tournament and game
 * package set; every other field keeps its value.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.tournament.domain.models.Tournament

internal fun TournamentState.Loading.withLoadedData(
    actorUser: User,
    tournament: Tournament.Regular,
    gamePackage: GamePackage,
): TournamentState = copy(
    actorUser = actorUser,
    tournament = tournament,
    gamePackage = gamePackage,
)
