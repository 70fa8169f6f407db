/*
 * Models the chat card as one of four immutable state variants that share a match context, player
 * list, optional voice chat and acting user. Each variant adds its own data. update swaps the
 * three shared fields but keeps the variant and everything else, so refreshed match or voice data
 * never changes the variant.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User
import com.obledex.app.game.chatcard.model.ChatCardPlayer
import com.obledex.app.voicechat.domain.model.VoiceChat

/**
 * Loading is the only variant whose actor may be null; the other three require a non-null actor.
 */
sealed class ChatCardState {
    abstract val matchContext: MatchContext
    abstract val players: List<ChatCardPlayer>
    abstract val voiceChat: VoiceChat?
    abstract val actor: User?

    data class Loading(
        override val matchContext: MatchContext,
        override val players: List<ChatCardPlayer> = emptyList(),
        override val voiceChat: VoiceChat? = null,
        override val actor: User? = null
    ) : ChatCardState() {
        // copy keeps actor, so a refreshed Loading state stays without an actor until another
        // variant replaces it.
        override fun update(
            matchContext: MatchContext,
            players: List<ChatCardPlayer>,
            voiceChat: VoiceChat?
        ): ChatCardState = this.copy(matchContext = matchContext, players = players, voiceChat = voiceChat)
    }

    data class Invalid(
        override val matchContext: MatchContext,
        override val players: List<ChatCardPlayer>,
        override val voiceChat: VoiceChat? = null,
        override val actor: User
    ) : ChatCardState() {
        override fun update(
            matchContext: MatchContext,
            players: List<ChatCardPlayer>,
            voiceChat: VoiceChat?
        ): ChatCardState = this.copy(matchContext = matchContext, players = players, voiceChat = voiceChat)
    }

    /**
     * Carries the loaded chat alongside the shared fields; update leaves chat untouched.
     */
    data class Loaded(
        override val matchContext: MatchContext,
        override val players: List<ChatCardPlayer>,
        override val actor: User,
        val chat: ChatState.Loaded,
        override val voiceChat: VoiceChat? = null
    ) : ChatCardState() {
        override fun update(
            matchContext: MatchContext,
            players: List<ChatCardPlayer>,
            voiceChat: VoiceChat?
        ): ChatCardState = this.copy(matchContext = matchContext, players = players, voiceChat = voiceChat)
    }

    /**
     * user and relationship are both nullable here, and update keeps them as they are.
     */
    data class Disabled(
        override val matchContext: MatchContext,
        override val players: List<ChatCardPlayer>,
        override val voiceChat: VoiceChat? = null,
        override val actor: User,
        val user: User?,
        val relationship: Relationship?
    ) : ChatCardState() {
        override fun update(
            matchContext: MatchContext,
            players: List<ChatCardPlayer>,
            voiceChat: VoiceChat?
        ): ChatCardState = this.copy(matchContext = matchContext, players = players, voiceChat = voiceChat)
    }

    /**
     * The defaults read the current values, so update(players = p) changes only the players.
     * Overrides inherit these defaults because Kotlin forbids redeclaring them.
     */
    abstract fun update(
        matchContext: MatchContext = this.matchContext,
        players: List<ChatCardPlayer> = this.players,
        voiceChat: VoiceChat? = this.voiceChat
    ): ChatCardState
}
