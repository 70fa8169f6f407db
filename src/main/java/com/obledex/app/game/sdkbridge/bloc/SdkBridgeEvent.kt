/*
 * Sealed set of events for the bridge, so a when over them can be exhaustive: three payload-free
 * objects plus data classes carrying a match, web-view text or stream result.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.sdkbridge.PlaySoundData

sealed interface SdkBridgeEvent {

    object Start: SdkBridgeEvent
    object Stop: SdkBridgeEvent
    object GameButtonClicked: SdkBridgeEvent

    data class MatchUpdated(val match: Match): SdkBridgeEvent

    data class MessageFromWebView(val message: String): SdkBridgeEvent

    data class StreamCompleted(val streamId: Int, val playSound: PlaySoundData): SdkBridgeEvent
}
