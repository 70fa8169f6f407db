/*
 * Builds a debug message that prints the remote config JSON string unchanged.
 */
package com.obledex.app.billing.impl

import com.obledex.app.core.logging.LogFormatter

internal class RemoteConfigLog(private val json: String) : (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String = "remote config: $json"
}
