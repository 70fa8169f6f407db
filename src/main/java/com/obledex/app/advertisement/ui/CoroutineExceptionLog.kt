/*
 * Supplies the fixed text "exception in coroutine", whatever LogFormatter it receives.
 */
package com.obledex.app.advertisement.ui

import com.obledex.app.core.logging.LogFormatter
import kotlin.jvm.internal.Lambda

internal object CoroutineExceptionLog : Lambda<String>(1),
    (LogFormatter) -> String {

    override fun invoke(error: LogFormatter): String =
        "exception in coroutine"
}
