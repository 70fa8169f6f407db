/*
 * Suspends until the navigator settles on a current screen the caller can use, and returns that
 * entry. Navigator state and the top card's active match are combined and debounced by 500 ms. The
 * first pair that passes every check, in order, wins: a current screen exists, the match is
 * suitable when focus mode is respected, a desktop container is on the backstack, the host is not
 * a dialog or overlay, and the caller's filter accepts it.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isAnyActive
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlin.time.Duration.Companion.milliseconds

internal class DefaultAwaitScreenUseCase(
    private val navigator: EloNavigation,
    private val topCardMatchManager: TopCardMatchManager,
    private val userManager: UserManager,
) : AwaitScreenUseCase {
    override suspend fun invoke(
        respectFocusMode: Boolean,
        awaitDesktop: Boolean,
        filter: (NavigationBackStackEntry) -> Boolean,
    ): NavigationBackStackEntry? {
        return combine(
            navigator.navigatorController.state,
            topCardMatchManager.activeMatch,
        ) { state, activeMatch -> state to activeMatch }
            .debounce(500.milliseconds).first { (state, activeMatch) ->
            val currentEntry = state.currentScreen ?: return@first false
            // When respectFocusMode is false the active match is never consulted.
            if (respectFocusMode) {
                val self = userManager.actorUser()
                if (!activeMatch.isSuitable(self.userId)) return@first false
            }
            if (awaitDesktop) {
                // At least one desktop screen has to be on the backstack
                if (state.backstack.none { (it.host as? NavigationHost.ScreenContainer)?.name == ScreenName.Desktop }) return@first false
            }
            // Dialogs and overlays are never returned, so waiting continues until a different host
            // is current.
            if (currentEntry.host == NavigationHost.Dialog || currentEntry.host == NavigationHost.Overlay) return@first false
            filter(currentEntry)
        }.first.currentScreen
    }

    /**
     * A null match counts as suitable; otherwise every condition below must hold, so a match with
     * unseen moves, or one where isActive(actorUserId) is true, keeps the caller waiting.
     */
    private fun TopCardMatch?.isSuitable(actorUserId: String): Boolean {
        val topCardMatch = this ?: return true
        return !topCardMatch.waitingForBackendMove && !topCardMatch.isActive(actorUserId) &&
                topCardMatch.match.isAnyActive() && !topCardMatch.match.finished &&
                !topCardMatch.focusMode && (topCardMatch.match as? Match)?.hasUnseenMoves != true
    }
}
