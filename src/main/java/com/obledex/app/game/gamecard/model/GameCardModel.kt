/*
 * Contract for a card in the card stack that carries a game context and is told about new chat
 * messages, unread state and the voice chat, which may be null.
 */
package com.obledex.app.game.gamecard.model

import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel
import com.obledex.app.voicechat.domain.model.VoiceChat

interface GameCardModel : CardModel {
    val gameContext: GameContext

    fun onNewMessage(chatMessage: ChatMessage)

    fun onHasUnreadMessages(hasUnreadMessages: Boolean)

    fun onVoiceChat(voiceChat: VoiceChat?)

    fun getContainer(): CardContainerViewModel

    fun setContainer(container: CardContainerViewModel)
}
