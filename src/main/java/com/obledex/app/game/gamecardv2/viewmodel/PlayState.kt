/*
 * Builds a Play state from explicit arguments and ignores the receiver, with dismissal disabled
 * and acknowledgeResults passed on as the multiplayer flag.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.user.User

/**
 * hasFullScreen holds only for matchCount up to 3, so 3 gives true and 4 gives false.
 */
internal suspend fun GameCardState.playState(
    matchCount: Int,
    actor: User,
    matchContext: AbstractMatchContext,
    players: List<GameCardPlayer>,
    files: GamePackageFiles,
    acknowledgeResults: Boolean
) = GameCardState.Play(
    actor = actor,
    matchContext = matchContext,
    players = players,
    files = files,
    canDismiss = false,
    multiplayer = acknowledgeResults,
    hasFullScreen = matchCount <= 3
)
