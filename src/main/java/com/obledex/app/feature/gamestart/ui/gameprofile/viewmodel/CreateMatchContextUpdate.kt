/*
 * Clears the job from a game-profile state; when the player is a pool match and the state is
 * Loaded, it also unselects that pool match.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

internal class CreateMatchContextUpdate(
    private val player: GameStartPlayer,
) {
    operator fun invoke(current: GameProfileState): GameProfileState =
        if (player is GameStartPlayer.PoolMatch && current is GameProfileState.Loaded) {
            current.copy(
                poolMatches = current.poolMatches.map {
                    if (it.matchId == player.matchId) it.copy(isSelected = false)
                    else it
                },
                job = null,
            )
        } else {
            // Any other player or state only has its job cleared, through updateJob.
            current.updateJob(null)
        }
}
