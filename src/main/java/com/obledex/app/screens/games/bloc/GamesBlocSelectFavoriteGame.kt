/*
 * Opens the game start screen to create a match, then suspends the caller until that screen
 * reports a created match or its result flow ends.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun GamesBloc.selectFavoriteGame(actorUser: User) {
    // The result flow is created before navigating, so the screen has a channel to report back on.
    val navigationResult = navigationResult()
    navigator.navigate(
        target = ScreenName.GameStart,
        args = GameStartArgs.CreateMatch(
            // Onboarding suggestions are only offered to users without bookmarks
            gameSuggestions = if (actorUser.gameBookmarks.isNullOrEmpty()) onboardingManager.gameSuggestions else null,
        ),
        navigationResult = navigationResult,
    )
    // firstOrNull skips all other results and yields null if the flow completes without a
    // MatchCreated.
    navigationResult
        .firstOrNull { it is GameStartResult.MatchCreated } as? GameStartResult.MatchCreated
}
