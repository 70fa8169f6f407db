/*
 * A cold flow that maps each source state to a Boolean through BridgeStateReadyCollector,
 * collecting the source again for every collector.
 */
package com.obledex.app.game.sdkbridge.bloc

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BridgeReadyFlow(private val source: Flow<SdkBridgeState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(BridgeStateReadyCollector(collector))
    }
}
