/*
 * Supplies the constant log text for clearing the view model; formatter unused.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.logging.LogFormatter

internal object ViewModelClearLogMessage : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String = "onViewModel.clear"
}
