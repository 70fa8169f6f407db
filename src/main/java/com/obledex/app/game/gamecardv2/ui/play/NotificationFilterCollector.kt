/*
 * Passes every state through except notification-level ones. An AcknowledgeResult state always
 * passes, whatever its level. A state with null infoText also passes, because its level is then
 * null.
 */
package com.obledex.app.game.gamecardv2.ui.play

import com.obledex.app.game.sdkbridge.bloc.SdkBridgeInfoText
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

import kotlinx.coroutines.flow.FlowCollector

class NotificationFilterCollector(private val collector: FlowCollector<SdkBridgeState>) :
    FlowCollector<SdkBridgeState> {
    override suspend fun emit(state: SdkBridgeState) {
        // drop notification states, except acknowledge results
        if (state is SdkBridgeState.AcknowledgeResult || state.infoText?.level != SdkBridgeInfoText.Level.Notification) {
            collector.emit(state)
        }
    }
}
