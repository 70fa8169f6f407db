/*
 * Formats debug text with the trigger flag captured at construction, so true gives "onTrigger:
 * true".
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal class OnTriggerLog(
    private val trigger: Boolean,
) : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "onTrigger: $trigger"
}
