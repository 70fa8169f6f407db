/*
 * Waits until the onboarding state shows the pool lane as unlocked, then pauses briefly and opens
 * the Elo plus tickets screen.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.isLaneUnlocked
import com.obledex.app.core.components.navigator.EloPlusTicketsArgs
import com.obledex.app.core.components.screen.ScreenName
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull

/**
 * The receiver is filtered as a flow of states, so only emissions of the Onboarding state are
 * checked.
 */
internal suspend fun GamesBloc.navigateEloPlusTicketsAfterUnlock() {
    // Wait until the pool lane shows up as unlocked for the onboarding user
    filterIsInstance<GamesState.Onboarding>()
        .firstOrNull { it.actorUser.isLaneUnlocked(UnlockedLane.Pool) }
    // This delay also runs when the flow ends without a match, because firstOrNull then returns
    // null and nothing stops the navigation.
    delay(1500.milliseconds)
    navigator.navigate(
        target = ScreenName.EloPlusTickets,
        args = EloPlusTicketsArgs.Initial(),
    )
}
