/*
 * Label function that ignores its formatter and always returns the fixed text "Dispose".
 */
package com.obledex.app.game.manualcard.view

import com.obledex.app.core.logging.LogFormatter

internal object DisposeLogLabel : (LogFormatter) -> String {
    override operator fun invoke(debug: LogFormatter): String {
        return "Dispose"
    }
}
