/*
 * Builds a visibility-update log line naming the runtime classes of both optional states, ignoring
 * the formatter.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.sdkbridge.bloc.SdkBridgeState

internal class UpdateVisibilitiesLogMessage(
    private val gameCardState: GameCardState?,
    private val sdkBridgeState: SdkBridgeState?
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String {
        // A missing state makes ?.let yield null, which the template prints as text, e.g.
        // "gameCardState=Playing, sdkBridgeState=null".
        return "updateVisibilities: " +
                "gameCardState=${gameCardState?.let { it::class.java.simpleName }}, " +
                "sdkBridgeState=${sdkBridgeState?.let { it::class.java.simpleName }}"
    }
}
