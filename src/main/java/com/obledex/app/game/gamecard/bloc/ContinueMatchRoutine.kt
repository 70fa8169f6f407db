/*
 * Waits for the replace-bookmark screen and then the card stack screen, in that order. It then
 * asks the bloc to continue the match when the acting user has a bookmark for this game or is
 * premium.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.components.screen.ScreenName

internal class ContinueMatchRoutine(
    private val bloc: GameCardBloc,
    private val matchContext: MatchContext,
) {

    suspend fun run() {
        bloc.application.navigator.awaitScreen(ScreenName.ReplaceGameBookmark)
        bloc.logger.debug(marker = bloc.marker) { "ReplaceGameBookmark screen reached" }

        bloc.application.navigator.awaitScreen(ScreenName.CardStack)
        bloc.logger.debug(marker = bloc.marker) { "CardStack screen reached" }

        val user = bloc.application.actorManager.actorUser()
        // A null bookmark list counts as no bookmark.
        val bookmarkExists = user.gameBookmarks
            ?.any { it.packageId == matchContext.gameId } == true
        // When neither condition holds, no event is added and the routine just ends.
        if (bookmarkExists || user.premium) {
            bloc.add(GameCardEvent.ContinueMatch(success = true))
        }
    }
}
