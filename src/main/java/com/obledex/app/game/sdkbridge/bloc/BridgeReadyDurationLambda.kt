/*
 * Turns a Loading bridge state into BridgeReady, setting the given swipe flag and reusing the
 * match held by the Loading state passed in at construction.
 */
package com.obledex.app.game.sdkbridge.bloc

@Suppress("detekt[MaxLineLength]")
private class BridgeReadyDurationLambda(
    private val alwaysSwipeWhenInactive: Boolean,
    private val state: SdkBridgeState.Loading,
) : suspend (SdkBridgeState.Loading) -> SdkBridgeState {
    override suspend operator fun invoke(loadingState: SdkBridgeState.Loading): SdkBridgeState = SdkBridgeState.BridgeReady(
        alwaysSwipeWhenInactive = alwaysSwipeWhenInactive,
        match = this.state.match,
    )
}
