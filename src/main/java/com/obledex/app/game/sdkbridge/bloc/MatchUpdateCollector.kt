/*
 * Turns each emitted match into a MatchUpdated event handled by the bridge, so collecting a match
 * flow with this feeds the bridge's events.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.business.game.model.Match
import kotlinx.coroutines.flow.FlowCollector

internal class MatchUpdateCollector(
    private val bridge: AbstractSdkBridge,
) : FlowCollector<Match> {
    override suspend fun emit(value: Match) {
        bridge.handleEvent(SdkBridgeEvent.MatchUpdated(value))
    }
}
