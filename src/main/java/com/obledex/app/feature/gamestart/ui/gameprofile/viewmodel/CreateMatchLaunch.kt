package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

/**
 * Creates a match for the given player from the current loaded state.
 */
internal class CreateMatchLaunch(
    private val viewModel: GameProfileViewModel,
    private val currentState: GameProfileState.Loaded,
    private val player: GameStartPlayer
) {

    /**
     * Uses the state captured at construction, even if the live state has since changed.
     */
    suspend fun run() {
        viewModel.createMatch(currentState, player)
    }
}
