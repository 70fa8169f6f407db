/*
 * Supplies the constant log text for observing friend requests.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.logging.LogFormatter

internal object ObserveFriendRequestsLogMessage : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String = "observing friend requests"
}
