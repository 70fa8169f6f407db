/*
 * Models the SDK bridge as a closed set of states, each exposing a possibly absent match and info
 * text. Loading and Stopped may lack a match, while the three ready or result states require one.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.sdkbridge.GameInfoData
import com.obledex.app.game.sdkbridge.SdkMessage
import com.obledex.app.game.sdkbridge.SetButtonData

/**
 * Being sealed, a `when` over these states can be exhaustive without an else branch.
 */
sealed class SdkBridgeState {
    abstract val match: Match?
    abstract val infoText: SdkBridgeInfoText?

    data class Loading(
        override val match: Match? = null,
        val message: SdkMessage? = null
    ) : SdkBridgeState() {
        // Loading, Stopped and AcknowledgeResult pin infoText to null, so only BridgeReady and
        // GameReady can carry it.
        override val infoText: SdkBridgeInfoText? = null
    }

    data class Stopped(
        override val match: Match? = null
    ) : SdkBridgeState() {
        override val infoText: SdkBridgeInfoText? = null
    }

    data class BridgeReady(
        val alwaysSwipeWhenInactive: Boolean,
        override val infoText: SdkBridgeInfoText? = null,
        val button: SetButtonData? = null,
        override val match: Match
    ) : SdkBridgeState()

    /**
     * Unlike AcknowledgeResult, this state cannot exist without both gameInfo and an
     * acknowledgement.
     */
    data class GameReady(
        override val match: Match,
        override val infoText: SdkBridgeInfoText? = null,
        val gameInfo: GameInfoData,
        val acknowledgement: Acknowledgement,
        val button: SetButtonData? = null,
        val isFocusMode: Boolean = false,
    ) : SdkBridgeState()

    data class AcknowledgeResult(
        override val match: Match,
        val gameInfo: GameInfoData? = null
    ) : SdkBridgeState() {
        override val infoText: SdkBridgeInfoText? = null
    }
}
