package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.voicechat.domain.model.VoiceChat

// Groups the combined sources as (matches, offers) and (voice chats, chats).
private suspend inline fun listenCombine(
    matches: List<Match>,
    offers: Map<String, MatchOffer>,
    voiceChats: Map<String, VoiceChat>,
    chats: Map<ChatId, Chat>
) = Pair(Pair(matches, offers.values), Pair(voiceChats, chats))
