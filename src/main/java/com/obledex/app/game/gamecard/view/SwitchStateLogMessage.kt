/*
 * Logs a state switch by naming the state's runtime class rather than the declared type.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter
import com.obledex.app.game.gamecard.bloc.GameCardState

internal class SwitchStateLogMessage(
    private val state: GameCardState
) : (LogFormatter) -> String {
    /**
     * The nested subclass's simple name appears, e.g. "switchState: Playing" for a playing state.
     */
    override fun invoke(debug: LogFormatter): String = "switchState: ${state::class.java.simpleName}"
}
