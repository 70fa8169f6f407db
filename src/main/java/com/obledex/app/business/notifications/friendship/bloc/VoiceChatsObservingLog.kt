/*
 * Supplies a fixed log message for observing voice chats and ignores the formatter.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.logging.LogFormatter

internal object VoiceChatsObservingLog : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String = "observing voice chats"
}
