/*
 * Builds a cold Flow that collects the upstream again on each collect call. It routes every value
 * through MatchInfoTextFilterCollector before the caller's collector sees it.
 */
package com.obledex.app.game.gamecardv2.ui.play

import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters out [SdkBridgeInfoText.Level.Notification] infotexts.
 */
class MatchInfoTextFilterFlow(
    private val upstream: Flow<SdkBridgeState>,
) : Flow<SdkBridgeState> {
    override suspend fun collect(collector: FlowCollector<SdkBridgeState>) {
        upstream.collect(MatchInfoTextFilterCollector(collector))
    }
}
