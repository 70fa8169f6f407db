/*
 * Forwards each bridge state to the wrapped collector unchanged. It drops a state only when its
 * info text is at Notification level and the state is not an AcknowledgeResult.
 */
package com.obledex.app.game.gamecardv2.ui.play

import com.obledex.app.game.sdkbridge.bloc.SdkBridgeInfoText
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

import kotlinx.coroutines.flow.FlowCollector

class MatchInfoTextFilterCollector(
    private val unsafeFlow: FlowCollector<SdkBridgeState>,
) : FlowCollector<SdkBridgeState> {
    override suspend fun emit(value: SdkBridgeState) {
        // An AcknowledgeResult passes even with a Notification-level text. A null infoText gives a
        // null level, so that state passes too.
        val isNotification =
            value !is SdkBridgeState.AcknowledgeResult &&
                value.infoText?.level == SdkBridgeInfoText.Level.Notification
        if (isNotification) return
        unsafeFlow.emit(value)
    }
}
