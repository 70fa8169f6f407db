/*
 * Builds a state update that copies a Loaded state, with its items recomputed by the bloc's loader
 * from the given match-offer map.
 */
package com.obledex.app.chat.bloc

import com.obledex.app.chat.domain.models.ChatMatchOffer

class LoadMatchOffersUpdate(private val bloc: ChatBloc, private val matchOffers: Map<String, ChatMatchOffer>) :
    suspend (ChatState.Loaded) -> ChatState {

    override suspend fun invoke(loaded: ChatState.Loaded): ChatState {
        return loaded.copy(items = bloc.loader.updateMatchOffers(loaded.items, matchOffers))
    }

}
