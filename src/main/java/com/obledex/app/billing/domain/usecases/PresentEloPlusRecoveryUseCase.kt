/*
 * Watches the actor's user flow and opens the Subscription screen in recovery mode when the user
 * loses premium or holds more game bookmarks than allowed. Emissions are cut down to changes in
 * premium status or bookmark count and debounced for thirty seconds, and collectLatest cancels a
 * running check when a newer user arrives. The local wasPremium flag carries state across
 * emissions, so a downgrade alone triggers one presentation.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlin.time.Duration.Companion.seconds

internal class PresentEloPlusRecoveryUseCase(
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase
) {

    private val logger: Logger = EloLogger()

    @OptIn(kotlin.time.ExperimentalTime::class)
    suspend operator fun invoke() {
        // Seeds wasPremium from the current user, so the first collected emission is compared
        // against the state at start.
        var wasPremium = actorManager.actorUser().premium
        actorManager
            .actorUser
            .filterNotNull()
            .distinctUntilChanged { old, new ->
                old.premium == new.premium
                        && old.gameBookmarks?.size == new.gameBookmarks?.size
            }
            .debounce(30.seconds)
            .collectLatest { user ->
                logger.debug { "checking if actor became basic: ${user.premium}, ${user.gameBookmarks?.size} (${user.maxBookmarkCount})" }

                // Because && binds tighter than ||, this skips premium users and users who were
                // already basic and within the limit; for example, basic with wasPremium false, 12
                // bookmarks and a maximum of 10 still goes on to the loop.
                if (user.premium || !wasPremium && (user.gameBookmarks?.size ?: 0) <= user.maxBookmarkCount) {
                    wasPremium = user.premium
                    return@collectLatest
                }

                // Clearing wasPremium means the next pass runs only while the fresh bookmark check
                // still exceeds the limit.
                while (wasPremium || actorMaxBookmarksExceeded()) {
                    wasPremium = false

                    // Wait until a regular, non-dialog screen is shown before presenting the subscription
                    val backStackEntry = awaitScreen { screen ->
                        screen.host != NavigationHost.Dialog
                            && screen.name != ScreenName.Loading
                            && screen.name != ScreenName.Subscription
                            && screen.name != ScreenName.RetainGameBookmarks
                    }

                    // A null entry skips navigation and re-evaluates the loop condition.
                    if (backStackEntry != null) {
                        val result = navigationResult()
                        navigator.navigate(
                            screenName = ScreenName.Subscription,
                            args = SubscriptionArgs(eloPlusRecovery = true),
                            result = result
                        )
                        // Suspends until the screen reports anything other than Initial; the value
                        // itself is ignored.
                        result.firstOrNull { it !is NavigationResult.Initial }
                        logger.debug { "retaining game bookmarks: dialog finished" }
                    }
                }
            }
    }

    /**
     * Reads the current user instead of the debounced flow, so bookmarks removed meanwhile count
     * at once; null bookmarks count as zero.
     */
    private suspend fun actorMaxBookmarksExceeded() =
        actorManager.actorUser()
            .run { (gameBookmarks?.size ?: 0) > maxBookmarkCount }

}
