/*
 * Maps screen visibility, screen name and a lock flag to a refresh interval in seconds; a hidden
 * or locked screen always gets -1 seconds whatever its name.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.components.screen.ScreenName
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class RefreshIntervalCalculator {

    suspend operator fun invoke(isVisible: Boolean, name: ScreenName, isLocked: Boolean): Duration {
        return if (isVisible && !isLocked) {
            // Loading, Tournament, Shop and TournamentMatch also give -1, Games and GameProfile 5,
            // and any other screen 20.
            val intervalSeconds =
                when (name) {
                    ScreenName.Loading -> -1
                    ScreenName.Tournament -> -1
                    ScreenName.Shop -> -1
                    ScreenName.TournamentMatch -> -1
                    ScreenName.Games -> 5
                    ScreenName.GameProfile -> 5
                    else -> 20
                }
            intervalSeconds.toDuration(DurationUnit.SECONDS)
        } else (-1).toDuration(DurationUnit.SECONDS)
    }
}
