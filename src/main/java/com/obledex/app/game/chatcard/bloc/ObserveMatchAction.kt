/*
 * Turns a match snapshot into chat items. Each player who has quit and has a user id becomes a
 * quit notice for that user. While the match is active for the actor, the actor's-turn item is
 * added with a fresh timestamp; otherwise it is removed from the chat. The resulting items go to
 * the chat in one AddItems event.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.model.ActorsTurnItem
import com.obledex.app.chat.model.PlayerQuitItem
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.utils.EloClock

class ObserveMatchAction(
    private val actor: User,
    private val actorsTurn: ActorsTurnItem,
    private val bloc: ChatCardBloc,
    private val matchContext: AbstractMatchContext,
) {

    suspend operator fun invoke(match: Match) {
        // A quitter with no last move date is stamped with the current clock time instead.
        val timestampedItems = match.players.filter { it.userId != null && it.quit }.map {
            val user = bloc.userManager.userByUserId(it.userId!!)
            PlayerQuitItem(
                it.lastMoveDate?.time ?: EloClock.currentTimeMillis(),
                matchContext.gamePackage,
                user
            )
        }

        val items = if (match.isActive(actor.userId)) {
            timestampedItems + actorsTurn.copy(EloClock.currentTimeMillis())
        } else {
            // The removal is sent before the AddItems event, so quit items still arrive when the
            // match is inactive.
            bloc.chat.handleEvent(ChatEvent.RemoveItems(listOf(actorsTurn.id)))
            timestampedItems
        }

        bloc.chat.handleEvent(
            ChatEvent.AddItems(items)
        )
    }

}
