/*
 * Supplies the fixed debug text onAdBreakDialogDismissed, marking that a dismissal was handled.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal object DialogDismissedLog : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "onAdBreakDialogDismissed"
}
