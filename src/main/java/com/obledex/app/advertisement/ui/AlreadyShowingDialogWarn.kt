/*
 * Supplies the same fixed text as AlreadyShowingDialogLog, under a parameter named warn.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal object AlreadyShowingDialogWarn : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(warn: LogFormatter): String =
        "showAdBreakDialog -> already showing a dialog"
}
