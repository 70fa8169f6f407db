package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.game.model.chatId
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * View model of the v2 game card's header: the newest chat message of the match on the card, with
 * its sender, for the bubble that GameCardMessages shows over the card.
 */
class HeaderViewModel internal constructor(
    internal val gameCardViewModel: GameCardViewModel,
    private val chatManager: ChatManager,
    private val userManager: UserManager,
) {
    data class UnreadMessage(val message: ChatMessage?, val sender: User?)

    /**
     * Follows the card's current match context, so a revenge match switches to its own chat. A
     * match without a chat gives null.
     */
    val unreadMessages: Flow<UnreadMessage?> = gameCardViewModel.gameContext.matchContext
        .flatMapLatest { matchContext -> matchContext.match.map { it.chatId } }
        .distinctUntilChanged()
        .flatMapLatest { chatId ->
            if (chatId == null) flowOf(null)
            else chatManager.streamMessages(chatId).map { messages -> messages.maxByOrNull { it.sentTime } }
        }
        .distinctUntilChanged()
        .map { message ->
            message?.let { UnreadMessage(it, it.senderUserId?.let { userId -> userManager.userByUserId(userId) }) }
        }
}
