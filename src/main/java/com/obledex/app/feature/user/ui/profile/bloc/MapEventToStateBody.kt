/*
 * Handles a profile event against the loaded state. A BlockUser event blocks userId. It then quits
 * as a surrender, and acknowledges, every active match whose players include
 * currentState.user.userId. It also removes from cardStack each game card whose current match
 * includes userId. Any other event removes userId from actorUserId's blacklist and stores the
 * refreshed relationship. Each path ends by adding an update event that mapUpdateStateEvent builds
 * from an updateLoadedState transform clearing isBusy. Any throwable is shown through
 * dialogManager, then isBusy is cleared the same way.
 */
package com.obledex.app.feature.user.ui.profile.bloc

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.group.removeFromBlacklist
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.game.domain.models.gameCard

internal suspend fun UserProfileBloc.mapEventToStateBody(
    event: UserProfileEvent,
    actorUserId: String,
    currentState: UserProfileState.Loaded,
) {
    try {
        if (event is UserProfileEvent.BlockUser) {
            // On a failed block only isBusy is cleared, and matches and cards are left untouched.
            if (blockUser(userId).isFailure) {
                val updateEvent = mapUpdateStateEvent(updateLoadedState { copy(isBusy = null) })
                requireNotNull(updateEvent) { "no update state event defined" }
                add(updateEvent)
                return
            }
            matchManager.activeMatches.value
                .filter { match -> match.players.any { it.userId == currentState.user.userId } }
                .forEach { match ->
                    matchManager.quitMatch(match.key, RemoteMatchApi.QuitReason.Surrender)
                    matchManager.acknowledgeResult(match)
                }
            gameCardManager.gameCards.value
                .filterIsInstance<CardModel>()
                .mapNotNull(CardModel::gameCard)
                .forEach {
                    if (
                        it.gameContext.currentMatchContext.currentMatch.players.any { player ->
                            player.userId == userId
                        }
                    ) {
                        cardStack.removeCard(it)
                    }
                }

            // The copy with isBusy cleared is passed through a new BlockUserState instance to form
            // the final state.
            val updateEvent = mapUpdateStateEvent(updateLoadedState { BlockUserState()(copy(isBusy = null)) })
            requireNotNull(updateEvent) { "no update state event defined" }
            add(updateEvent)
        } else {
            groupManager.removeFromBlacklist(actorUserId, userId)
            // Read after the removal, so the new state holds the relationship as it stands
            // afterwards.
            val relationship = groupManager.relationship(actorUserId, userId)
            val updateEvent = mapUpdateStateEvent(updateLoadedState { copy(relationship = relationship, isBusy = null) })
            requireNotNull(updateEvent) { "no update state event defined" }
            add(updateEvent)
        }
    } catch (t: Throwable) {
        dialogManager.showError(t)
        val updateEvent = mapUpdateStateEvent(updateLoadedState { copy(isBusy = null) })
        requireNotNull(updateEvent) { "no update state event defined" }
        add(updateEvent)
    }
}
