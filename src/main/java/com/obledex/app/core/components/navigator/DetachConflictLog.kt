/*
 * Log message object yielding fixed text for a detach while another lifecycle is already held.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter

internal object DetachConflictLog : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        return "detach - already having another lifecycle"
    }

}
