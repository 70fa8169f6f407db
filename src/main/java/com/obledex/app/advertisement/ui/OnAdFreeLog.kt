/*
 * Supplies the fixed debug text onAdFree, whatever LogFormatter it receives.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal object OnAdFreeLog : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "onAdFree"
}
