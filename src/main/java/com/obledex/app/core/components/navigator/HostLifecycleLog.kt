/*
 * Lazily built log message printing the host lifecycle state that the collector received.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.EloLifecyle
import com.obledex.app.core.logging.LogFormatter

internal class HostLifecycleLog(private val state: EloLifecyle.State) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "onHostLifecycle: $state"
    }
}
