/*
 * Adapts a Boolean collector into a state collector that forwards exactly one Boolean per state.
 */
package com.obledex.app.game.sdkbridge.bloc

import kotlinx.coroutines.flow.FlowCollector

/** Emits whether each state is [SdkBridgeState.Loading] or [SdkBridgeState.BridgeReady] */
internal class BridgeStateReadyCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<SdkBridgeState> {
    /**
     * True starts the ten-second wait in checkBridgeReadyTimeout. Any other state emits false, and
     * that cancels the wait.
     */
    override suspend fun emit(value: SdkBridgeState) =
        collector.emit(value is SdkBridgeState.Loading || value is SdkBridgeState.BridgeReady)
}
