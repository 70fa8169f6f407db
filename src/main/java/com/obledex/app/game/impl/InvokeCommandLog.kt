/*
 * Builds a log line from Any's simple name and the command's commandId, giving
 * "invokeCommand<Any>: commandId=…".
 */
package com.obledex.app.game.impl

import com.obledex.app.core.logging.LogFormatter
import com.obledex.app.core.session.api.Command

internal class InvokeCommandLog(val command: Command) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String = "invokeCommand<${Any::class.java.simpleName}>: commandId=${command.commandId}"
}
