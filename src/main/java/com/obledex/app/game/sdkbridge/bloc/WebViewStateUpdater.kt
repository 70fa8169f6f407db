/*
 * Copies the info text into a BridgeReady or GameReady state, keeping its other fields; any other
 * state gives null.
 */
package com.obledex.app.game.sdkbridge.bloc

@Suppress("detekt[MaxLineLength]")
private class WebViewStateUpdater(private val infoText: SdkBridgeInfoText) : suspend (SdkBridgeState) -> SdkBridgeState? {
    override suspend operator fun invoke(state: SdkBridgeState): SdkBridgeState? = when (state) {
        is SdkBridgeState.BridgeReady -> state.copy(infoText = infoText)
        is SdkBridgeState.GameReady -> state.copy(infoText = infoText)
        else -> null
    }
}
