/*
 * Wraps the shared match info text for tournaments at a fixed height, and keeps a helper that
 * reads button data from bridge states.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.game.gamecardv2.ui.play.MatchInfoText
import com.obledex.app.game.sdkbridge.SetButtonData
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

/**
 * Needed because the modifier parameter is declared again just below.
 */
@Suppress("NAME_SHADOWING")
@Composable
fun InfoText(
        sdkBridge: TournamentMatchSdkBridge,
        actorUserId: String,
        modifier: Modifier = Modifier,
        onAcknowledgeResults: (Match) -> Unit,
) {
        // Appends a fixed 56.dp height to whatever modifier the caller passed.
        val modifier = modifier.height(56.dp)
        // Forwards the bridge, the user id and the sized modifier, with the acknowledgement
        // callback passed last.
        MatchInfoText(sdkBridge, actorUserId, modifier, null, false, false,
                onAcknowledgeResults)
}

/**
 * Only BridgeReady and GameReady carry a button; every other state yields null.
 */
private fun getButtonData(buttonData: SdkBridgeState): SetButtonData? {
        return when(buttonData) {
                is SdkBridgeState.BridgeReady -> buttonData.button
                is SdkBridgeState.GameReady -> buttonData.button
                else -> null
        }
}

private val InfoTextShape = RoundedCornerShape(12.dp)
private val EmptyString = AnnotatedString("")
