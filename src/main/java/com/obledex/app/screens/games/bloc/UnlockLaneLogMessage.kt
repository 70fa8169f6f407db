/*
 * Builds the log text recording which lane was unlocked.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.logging.LogFormatter

internal class UnlockLaneLogMessage(
    private val unlockedLane: UnlockedLane,
) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        // The text comes from the lane's string form.
        return "unlockLane: $unlockedLane"
    }
}
