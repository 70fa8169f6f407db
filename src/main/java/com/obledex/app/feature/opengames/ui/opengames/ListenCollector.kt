package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.User
import com.obledex.app.voicechat.domain.model.VoiceChat

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each combined emission of games and chats into open-games sections and pushes them into
 * the view model's state.
 */
internal class ListenCollector(
    private val viewModel: OpenGamesViewModel,
    private val actorUser: User,
    private val npcs: Map<String, NPC>,
    private val gamesCount: Int,
    private val user: User,
    private val group: Group
) : FlowCollector<Pair<Pair<List<Match>, Collection<MatchOffer>>, Pair<Map<String, VoiceChat>, Map<ChatId, Chat>>>> {
    override suspend fun emit(
        value: Pair<Pair<List<Match>, Collection<MatchOffer>>, Pair<Map<String, VoiceChat>, Map<ChatId, Chat>>>
    ) {
        val (allMatches, chatData) = value
        val (matches, offers) = allMatches
        val (voiceChats, chats) = chatData
        // Matches come before offers in the list handed to onActiveMatches.
        val allGames = matches + offers
        val sections = viewModel.onActiveMatches(
            actorUser = actorUser,
            activeMatches = allGames,
            voiceChats = voiceChats,
            chats = chats,
            npcs = npcs
        )
        viewModel.updateState { state ->
            // Once loaded, only sections change; match count, games count, user and group keep the
            // values from the first emission.
            if (state is OpenGamesState.Loaded) {
                state.copy(
                    sections = sections
                )
            } else {
                OpenGamesState.Loaded(
                    args = viewModel.args,
                    actorUser = actorUser,
                    sections = sections,
                    itemCount = allGames.size,
                    gamesCount = gamesCount,
                    user = user,
                    group = group
                )
            }
        }
    }
}
