/*
 * Opens a tapped match: it loads the match from the offer manager or the match manager. On an
 * exception or a null result it logs, shows an error dialog, clears busy and stops. Otherwise it
 * may first show the actor-inactive tutorial and wait for it to close. It then shows the game
 * card, goes back to this screen's destination and opens the card stack.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.opengames.model.OpenGameItem
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun OpenGamesViewModel.showMatchCoroutine(
    isUnreadMessage: Boolean,
    player: OpenGameItem.PlayerData?,
    isMatchOffer: Boolean,
    matchKey: MatchKey,
) {
    // The return inside onFailure leaves showMatchCoroutine itself, because onFailure is inline; a
    // null result takes the same path with a generic Throwable.
    val result1 =
        runCatching {
            if (isMatchOffer) {
                application.matchOfferManager.loadMatch(matchKey.matchId)
            } else {
                application.matchManager.loadMatch(matchKey)
            }
        }.onFailure { error ->
            logger.error(error) {
                "unable to show match " + matchKey;
            }

            application.dialogManager.showError(
                error = error,
            );

            updateState { state ->
                (state as? OpenGamesState.Loaded)?.copy(busy = null)
            };

            return;
        }
            .getOrNull()
            ?: run {
                val error =
                    Throwable();

                logger.error(error) {
                    "unable to load match " + matchKey;
                }

                application.dialogManager.showError(
                    error = error,
                );

                updateState { state ->
                    (state as? OpenGamesState.Loaded)?.copy(busy = null)
                };

                return;
            };

    val match =
        result1;

    // The tutorial is skipped when the item was opened because of an unread message.
    if (!isUnreadMessage) {
        // Bit 1 marks the dialog as shown for real users, bit 2 for random opponents
        val actorInactiveDialogNeeded =
            when (player?.player?.type) {
                PlayerType.Random ->
                    actorInactiveDialogDisplayed and 2 == 0

                PlayerType.User ->
                    actorInactiveDialogDisplayed and 1 == 0

                else ->
                    false
            };

        // The tutorial needs a concrete opponent; with a null player the flag check is already
        // false.
        if (player != null && actorInactiveDialogNeeded) {
            val actorInactiveDialogResult =
                navigationResult();

            application.navigator.navigate(
                screenName = ScreenName.ActorInactiveTutorial,
                args = player,
                result = actorInactiveDialogResult,
            );

            // Suspends until the tutorial screen sends a result, so the match is shown only after
            // it closes; if the flow ends first, execution continues.
            actorInactiveDialogResult.firstOrNull { it !is NavigationResult.Initial };
        }
    }

    logger.debug {
        "showMatch(1): " + matchKey;
    };

    // The game card is prepared before any navigation, so the card stack opens only after showGame
    // returns.
    run {
        application.gameCardManager.showGame(
            matchContext = match,
        );
    };

    logger.debug {
        "showMatch(2): " + matchKey;
    };

    // Returning to this screen's destination happens before CardStack is pushed; reversing the two
    // calls would change what the back stack holds.
    application.navigator.goBack(
        destination = destination,
    );

    application.navigator.navigate(
        screenName = ScreenName.CardStack,
    );
}
