/*
 * Supplies the fixed debug text saying showAdBreakDialog found a dialog already showing.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal object AlreadyShowingDialogLog : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "showAdBreakDialog -> already showing a dialog"
}
