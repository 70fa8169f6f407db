/*
 * Adds the current actor's reaction to the message named by a SelectMessageReaction event, which
 * the casts require; if updateMessageReaction yields null, the Loaded state is returned unchanged.
 */
package com.obledex.app.chat.bloc

import com.obledex.app.chat.model.addReaction

class OnEventReactionUpdate(
    private val bloc: ChatBloc,
    private val event: ChatEvent,
    private val reaction: String
) : suspend (ChatState.Loaded) -> ChatState {

    override suspend fun invoke(loaded: ChatState.Loaded): ChatState =
        with(bloc) {
            loaded.updateMessageReaction(
                (event as ChatEvent.SelectMessageReaction).messageId
            ) { item ->
                item.addReaction((event as ChatEvent.SelectMessageReaction).messageId, loaded.actor.userId, reaction)
            }
        } ?: loaded

}
