/*
 * Supplies fixed warning text for a dismissed dialog that is not, by reference, the controller's
 * current dialog.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal object DialogDismissedMismatchLog : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(warn: LogFormatter): String =
        "onAdBreakDialogDismissed: this.dialog !== dialog"
}
