/*
 * Turns each list of pool matches collected from a flow into a PoolMatchesUpdated event passed to
 * the view model's add.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits pool matches directly into the view model's event stream.
 */
@JvmInline
internal value class PoolMatchesCollector(private val viewModel: GameProfileViewModel) : FlowCollector<List<GameStartPlayer.PoolMatch>> {

    override suspend fun emit(value: List<GameStartPlayer.PoolMatch>) {
        // Every list is forwarded whole, even an empty one, with no filtering or dropping of
        // repeats.
        viewModel.add(GameProfileEvent.PoolMatchesUpdated(value))
    }
}
