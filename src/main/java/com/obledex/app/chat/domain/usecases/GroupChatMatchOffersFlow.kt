/*
 * Builds a live map of match offers and active matches for one group chat, each joined with its
 * game package and player users. Both sources are filtered by the chat's group key and combined,
 * then every combined emission is enriched through batched repository lookups.
 */
package com.obledex.app.chat.domain.usecases

import com.obledex.app.chat.domain.models.ChatMatchOffer
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.utils.flattenTo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class GroupChatMatchOffersFlow(
    private val matchManager: MatchManager,
    private val matchOfferManager: MatchOfferManager,
    private val gamePackageManager: GamePackageRepository,
    private val userManager: UserManager,
) {

    operator fun invoke(chatId: ChatId.Group): Flow<Map<String, ChatMatchOffer>> {
        val activeFlow = matchManager.activeMatches
            .map { matchInputs -> matchInputs.filter { it.groupKey == chatId.key } }

        val offersFlow = matchOfferManager.matchOffers { it.groupKey == chatId.key }

        // combine emits nothing until both flows have emitted once, then re-emits whenever either
        // changes.
        return combine(activeFlow, offersFlow) { matchInputs, offersMap ->
            val active = matchInputs.associateBy { it.matchId }
            // Active matches replace offers with the same match id
            offersMap + active
        }.map(::mapMatchOffers)
    }

    /**
     * Game ids and user ids are collected into sets, so each repository is queried once per
     * emission without duplicates.
     */
    private suspend fun mapMatchOffers(matchOffers: Map<String, MatchInput>): Map<String, ChatMatchOffer> {
        val gamePackageIds = matchOffers.values.mapTo(mutableSetOf()) { it.gameId }
        val userIds = matchOffers.values.map { it.playerUserIds }.flattenTo(mutableSetOf())

        val gamePackages = gamePackageManager.gamePackages(gamePackageIds).associateBy { it.id }
        val users = userManager.usersByUserId(userIds).associateBy { it.userId }

        val chatOffers = matchOffers.values.mapNotNull {
            // An entry whose game package is not found is dropped from the result entirely.
            val gamePackage = gamePackages[it.gameId] ?: return@mapNotNull null
            // Players without a loaded user are left out, but the offer itself is kept.
            val players = it.players.mapNotNull { teamPlayer -> users[teamPlayer.userId] }
            ChatMatchOffer(matchInput = it, gamePackage = gamePackage, players = players)
        }
        // The result is keyed by each entry's match id.
        return chatOffers.associateBy { it.matchInput.matchId }
    }
}
