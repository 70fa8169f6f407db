/*
 * Reacts to each emitted chat: a changed creation date triggers a full reload into the bloc state,
 * and every chat is then sent as ChatUpdated.
 */
package com.obledex.app.chat.bloc

import com.obledex.app.chat.model.ChatConfig
import com.obledex.app.core.business.chat.Chat

import java.util.Date

import kotlin.jvm.internal.Ref

class LoadChatLambda(
    private val creationDate: Ref.ObjectRef<Date>,
    private val bloc: ChatBloc,
    private val chatConfig: ChatConfig
) : suspend (Chat) -> Unit {

    override suspend fun invoke(chat: Chat) {
        // The held date makes repeat emissions of one chat skip the reload.
        if (chat.creationDate != creationDate.element) {
            creationDate.element = chat.creationDate
            val loaded = bloc.loader.load(chat, chatConfig, emptyMap()) as ChatState.Loaded
            bloc.updateState { loaded }
        }
        bloc.handleEvent(ChatEvent.ChatUpdated(chat = chat))
    }

}
