/*
 * Runs the callback only on a Loading state and returns its result; for every other state it
 * returns null.
 */
package com.obledex.app.game.sdkbridge.bloc

private class UpdateStateOfLoading(
    val callback: suspend (SdkBridgeState.Loading) -> SdkBridgeState,
) : suspend (SdkBridgeState) -> SdkBridgeState? {
    override suspend operator fun invoke(state: SdkBridgeState): SdkBridgeState? = when (state) {
        is SdkBridgeState.Loading -> callback(state)
        else -> null
    }
}
