/*
 * Supplies fixed debug text saying showAdBreakDialog stopped because the ad break was not
 * triggered.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal object NotTriggeredLog : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "showAdBreakDialog -> not triggered"
}
