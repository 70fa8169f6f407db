/*
 * Turns SDK bridge states into InfoText values for a downstream collector. A result
 * acknowledgement either calls the callback directly when automatic results are disabled, or is
 * emitted as an AcknowledgeResults item. A finished match with no unseen moves is emitted the same
 * way. Every other state becomes an InfoTextAndButton. A Ref shared with the caller keeps the last
 * Regular-level one so that it can be re-emitted after a hint.
 */
package com.obledex.app.game.gamecardv2.ui.play

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeInfoText
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class InfoTextTransformCollector(
    private val collector: FlowCollector<InfoText?>,
    private val autoResultsDisabled: Boolean,
    private val onAcknowledgeResults: (Match) -> Unit,
    private val actorUserId: String,
    private val lastRegular: Ref.ObjectRef<InfoTextAndButton?>
) : FlowCollector<SdkBridgeState> {
    /* a new SDK bridge state arrives \u2192 emit a new InfoText to Compose */
    override suspend fun emit(state: SdkBridgeState) {
        if (state is SdkBridgeState.AcknowledgeResult) {
            if (autoResultsDisabled) {
                onAcknowledgeResults(state.match)
                return
            }

            // autoResultsDisabled is always false here, because the true case returned above.
            collector.emit(AcknowledgeResults(state.match, autoResultsDisabled))
        } else {
            val match = state.match
            // When automatic results are disabled this is always false, so finished matches fall
            // through to the ordinary info text path.
            val isFinished =
                !autoResultsDisabled && match?.finished == true && !match.hasUnseenMoves
            if (isFinished) {
                collector.emit(AcknowledgeResults(match, false))
            } else {
                // && binds tighter than ||. The actor is active only when the game is ready and
                // either the match is active for the actor or the game is waiting for a backend
                // move.
                val isActive =
                    state is SdkBridgeState.GameReady && match?.isActive(actorUserId) == true || state is SdkBridgeState.GameReady && state.gameInfo.waitingForBackendMove

                val infoText = state.infoText?.text
                val inlineContent = state.infoText?.inlineContent ?: emptyMap()
                val btnData = getButtonData(state)
                val isHint = state.infoText?.level == SdkBridgeInfoText.Level.Hint
                val infoTextAndButton =
                    InfoTextAndButton(
                        infoText = infoText,
                        inlineContent = inlineContent,
                        button = btnData,
                        isActorActive = isActive,
                        isHint = isHint
                    )

                // Only Regular-level texts are remembered. Hint and other levels leave the
                // previous entry in place.
                if (state.infoText?.level == SdkBridgeInfoText.Level.Regular) {
                    lastRegular.element = infoTextAndButton
                }
                collector.emit(infoTextAndButton)
                // After a hint, the last regular text is emitted again, or the empty one if none
                // is remembered yet. The regular text therefore always follows the hint
                // downstream.
                if (infoTextAndButton.isHint) {
                    collector.emit(lastRegular.element ?: EmptyInfoTextAndButton)
                }
            }
        }
    }
}
