/*
 * Builds a complete loaded chat-card state from the match context, players, actor and first loaded
 * chat it captures.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.user.User
import com.obledex.app.game.chatcard.model.ChatCardPlayer

private class LoadedStateUpdate(
    private val matchContext: MatchContext,
    private val players: List<ChatCardPlayer>,
    private val actor: User,
    private val first: ChatState.Loaded,
) {

    /**
     * The incoming state, whatever its kind, is ignored, and nothing from it carries over into the
     * result.
     */
    suspend operator fun invoke(
        state: ChatCardState,
    ): ChatCardState {
        return ChatCardState.Loaded(
            matchContext = matchContext,
            players = players,
            actor = actor,
            chat = first,
        )
    }
}
