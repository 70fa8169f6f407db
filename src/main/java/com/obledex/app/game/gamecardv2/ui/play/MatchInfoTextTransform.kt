/*
 * Turns the wrapped SdkBridgeState flow into InfoText emissions when invoked with a collector. It
 * collects the flow through a MatchInfoTextTransformCollector, passing along the settings and
 * callback. The same lastRegular holder is handed over, so the last regular text it stores stays
 * visible to anyone holding that Ref across states and calls.
 */
package com.obledex.app.game.gamecardv2.ui.play

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MatchInfoTextTransform(
    private val flow: Flow<SdkBridgeState>,
    private val autoResultsDisabled: Boolean,
    private val onAcknowledgeResults: (Match) -> Unit,
    private val actorUserId: String,
    private val lastRegular: Ref.ObjectRef<InfoTextAndButton>,
) {
    /**
     * Suspends until the wrapped flow finishes collecting. Each call starts a fresh collection,
     * but every call shares one lastRegular holder.
     */
    suspend operator fun invoke(collector: FlowCollector<InfoText>) {
        flow.collect(
            MatchInfoTextTransformCollector(
                collector = collector,
                autoResultsDisabled = autoResultsDisabled,
                onAcknowledgeResults = onAcknowledgeResults,
                actorUserId = actorUserId,
                lastRegular = lastRegular,
            ),
        )
    }
}
