/*
 * Packs a user, the game of the week, the app's paused flag and the signals value into one
 * DefaultPoolMatchManager.IntermediateData, passing each value through unchanged in that order.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.user.User

internal class IntermediateDataCombiner {

    suspend operator fun invoke(
        user: User,
        week: GameOfTheWeek,
        isAppPaused: Boolean,
        signals: Int
    ): DefaultPoolMatchManager.IntermediateData {
        return DefaultPoolMatchManager.IntermediateData(
            user,
            week,
            isAppPaused,
            signals
        )
    }
}
