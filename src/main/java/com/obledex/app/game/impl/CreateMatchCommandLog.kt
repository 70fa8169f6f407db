/*
 * Builds a log line from the simple name of RemoteMatchApi.MatchCreatedData and the command's
 * commandId, giving "invokeCommand<MatchCreatedData>: commandId=…".
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.logging.LogFormatter
import com.obledex.app.core.session.api.Command

private class CreateMatchCommandLog(val command: Command) :
    (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String =
        "invokeCommand<${RemoteMatchApi.MatchCreatedData::class.java.simpleName}>: commandId=${command.commandId}"
}
