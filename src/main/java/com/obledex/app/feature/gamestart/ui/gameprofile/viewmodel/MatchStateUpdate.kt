package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

/**
 * Resets the flag of the started pool match in a loaded state and clears the job;
 * any other state only has its job cleared.
 */
@JvmInline
internal value class MatchStateUpdate(private val player: GameStartPlayer) : (GameProfileState) -> GameProfileState {

    override fun invoke(state: GameProfileState): GameProfileState {
        // Only a pool-match player in a loaded state unhides its match; every entry with the same
        // matchId is unhidden, and the job is cleared either way.
        return if (player is GameStartPlayer.PoolMatch && state is GameProfileState.Loaded) {
            state.copy(
                poolMatches = state.poolMatches.map {
                    if (it.matchId == player.matchId) it.copy(hidden = false) else it
                },
                job = null
            )
        } else state.updateJob(null)
    }
}
