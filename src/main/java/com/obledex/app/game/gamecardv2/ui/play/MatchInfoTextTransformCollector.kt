/*
 * Maps each bridge state to info-text output. Result acknowledgements, and finished matches with
 * no unseen moves, become an AcknowledgeResults emission or a callback, depending on
 * autoResultsDisabled. Every other state becomes one InfoTextAndButton. Regular texts are kept in
 * the shared lastRegular holder, and a hint is followed by that kept text, or by
 * EmptyInfoTextAndButton if none has been stored yet.
 */
package com.obledex.app.game.gamecardv2.ui.play

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeInfoText
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

import kotlin.collections.emptyMap
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class MatchInfoTextTransformCollector(
    private val collector: FlowCollector<InfoText>,
    private val autoResultsDisabled: Boolean,
    private val onAcknowledgeResults: (Match) -> Unit,
    private val actorUserId: String,
    private val lastRegular: Ref.ObjectRef<InfoTextAndButton>,
) : FlowCollector<SdkBridgeState> {
    override suspend fun emit(value: SdkBridgeState) {
        // With auto results disabled, the acknowledgement goes to the callback instead of
        // downstream. In either case nothing else is emitted for this state.
        if (value is SdkBridgeState.AcknowledgeResult) {
            if (!autoResultsDisabled) {
                collector.emit(
                    AcknowledgeResults(
                        result = value.match,
                        autoResultsDisabled = autoResultsDisabled,
                    ),
                )
            } else {
                onAcknowledgeResults(value.match)
            }
            return
        }
        val match = value.match
        // A finished match with all moves seen counts as a result even without an
        // AcknowledgeResult state, but only when auto results are on.
        if (!autoResultsDisabled && match != null && match.finished && !match.hasUnseenMoves) {
            collector.emit(
                AcknowledgeResults(
                    result = match,
                    autoResultsDisabled = false,
                ),
            )
            return
        }

        // Only a GameReady state can mark the actor's turn, either because the match is active for
        // actorUserId or because it is waiting for a backend move.
        val isActorTurn = (value is SdkBridgeState.GameReady) &&
            (value.match.isActive(actorUserId) || value.gameInfo.waitingForBackendMove)
        val text = InfoTextAndButton(
            infoText = value.infoText?.text,
            inlineContent = value.infoText?.inlineContent ?: emptyMap(),
            button = getButtonData(value),
            isActorActive = isActorTurn,
            isHint = value.infoText?.level == SdkBridgeInfoText.Level.Hint,
        )

        if (value.infoText?.level == SdkBridgeInfoText.Level.Regular) {
            lastRegular.element = text
        }
        collector.emit(text)
        // After a hint, the stored regular text is emitted again. For example, states Regular A
        // then Hint B emit A, then B, then A.
        if (text.isHint) {
            collector.emit(lastRegular.element ?: EmptyInfoTextAndButton)
        }
    }
}
