/*
 * Wraps an upstream flow so that each collection sends states through NotificationFilterCollector
 * before they reach the given collector.
 */
package com.obledex.app.game.gamecardv2.ui.play

import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotificationFilterFlow(private val upstream: Flow<SdkBridgeState>) :
    Flow<SdkBridgeState> {
    override suspend fun collect(collector: FlowCollector<SdkBridgeState>) {
        upstream.collect(NotificationFilterCollector(collector))
    }
}
