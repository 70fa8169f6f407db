/*
 * Creates and holds an SDK bridge inside Compose, rebuilding it when the match key or load stamp
 * changes and disposing each replaced or abandoned bridge. Two effects tied to each bridge relay
 * its state: the first acknowledged match, and every change in focus mode.
 */
package com.obledex.app.game.sdkbridge.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.game.sdkbridge.bloc.AbstractSdkBridge
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Compose bridge lifecycle helper.
 *
 * Recreates the bridge whenever the match key or its load stamp changes and
 * disposes it when it leaves the composition.
 */
@Composable
fun <T : AbstractSdkBridge> rememberSdkBridge(
    matchContext: AbstractMatchContext,
    factory: () -> T,
    onFocusModeChanged: ((Boolean) -> Unit)? = null,
    onAcknowledgeResult: (Match) -> Unit
): T {
    val loadstamp by matchContext.loadstamp.collectAsState()
    val bridge = remember(matchContext.key, loadstamp) { factory() }

    // The effect keeps running across recompositions, so it reads the latest callback here instead
    // of the one captured when it started.
    val currentOnAcknowledgeResult by rememberUpdatedState(onAcknowledgeResult)
    LaunchedEffect(bridge) {
        bridge.state
            .filterIsInstance<SdkBridgeState.AcknowledgeResult>()
            .first().run {
                // first() stops collecting, so each bridge reports only one acknowledgement.
                currentOnAcknowledgeResult(match)
            }
    }

    val currentOnFocusModeChanged = rememberUpdatedState(onFocusModeChanged)
    LaunchedEffect(bridge) {
        // Any state that is not GameReady counts as false, so GameReady with focus mode on
        // followed by any other state reports true, then false.
        bridge.state
            .map { (it as? SdkBridgeState.GameReady)?.isFocusMode ?: false }
            .distinctUntilChanged()
            .onEach { currentOnFocusModeChanged.value?.invoke(it) }
            .launchIn(this)
    }

    DisposableEffect(bridge) {
        onDispose {
            // This also runs when the bridge is replaced, which disposes the old one.
            bridge.dispose()
        }
    }

    return bridge
}
