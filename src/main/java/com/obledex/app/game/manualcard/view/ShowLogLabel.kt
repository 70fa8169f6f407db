/*
 * Label function that ignores its formatter and always returns the fixed text "Show".
 */
package com.obledex.app.game.manualcard.view

import com.obledex.app.core.logging.LogFormatter

internal object ShowLogLabel : (LogFormatter) -> String {
    override operator fun invoke(debug: LogFormatter): String {
        return "Show"
    }
}
