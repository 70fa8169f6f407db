/*
 * Handles a create-match event by handing the captured Loaded state and player to the view model's
 * createMatch.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

import kotlinx.coroutines.CoroutineScope

internal class MapEventToStateCreateMatch(
    private val model: GameProfileViewModel,
    private val currentState: GameProfileState.Loaded,
    private val player: GameStartPlayer,
) {
    /**
     * The scope is unused; the work runs in the caller's coroutine.
     */
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        model.createMatch(currentState, player)
    }
}
