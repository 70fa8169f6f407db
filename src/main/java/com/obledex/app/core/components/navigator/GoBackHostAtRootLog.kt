/*
 * Returns a fixed log message reporting that GoBackHost found the stack already at its root.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal object GoBackHostAtRootLog : Function1<LogFormatter, String> {
    override fun invoke(formatter: LogFormatter): String {
        return "GoBackHost: already at root"
    }
}
