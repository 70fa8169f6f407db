/*
 * Supplies fixed debug text saying showAdBreakDialog stopped because the current screen is not
 * being awaited.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal object ScreenNotAwaitedLog : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "showAdBreakDialog -> screen not awaited"
}
