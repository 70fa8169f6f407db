/*
 * Supplies fixed debug text saying the dialog is being shown again after onAdBreakDialogDismissed.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal object ReshowingDialogLog : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "onAdBreakDialogDismissed: re-showing dialog"
}
