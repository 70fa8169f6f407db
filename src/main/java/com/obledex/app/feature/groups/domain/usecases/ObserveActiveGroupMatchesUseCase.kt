/*
 * Streams two counts for one group, recomputed whenever the active-match flow or the actor's
 * active-offer flow emits: open matches (matches plus offers) and matches passing isActive for the
 * actor. Items with no group type are counted as Private.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.activeMatchOffers
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class ObserveActiveGroupMatchesUseCase(
    private val matchManager: MatchManager,
    private val matchOfferManager: MatchOfferManager,
) {
    operator fun invoke(
        actorUserId: String,
        groupKey: Group.Key,
    ): Flow<Pair<Int, Int>> {
        // combine emits nothing until both sources have emitted once, then pairs the latest value
        // of each.
        return combine(
            matchManager.activeMatches,
            matchOfferManager.activeMatchOffers(actorUserId),
        ) { activeMatches, activeOffers ->
            val activeMatchCount = activeMatches.count { match ->
                match.groupId == groupKey.id && (match.groupType ?: GroupType.Private) == groupKey.type
            }
            // Offers must also pass isActive(); matches are counted here without a further check.
            val activeOfferCount = activeOffers.values.count { offer ->
                offer.groupId == groupKey.id &&
                    (offer.groupType ?: GroupType.Private) == groupKey.type &&
                    offer.isActive()
            }
            val openMatches = activeMatchCount + activeOfferCount
            val viewerPlayingParticipations = activeMatches.count { match ->
                match.groupId == groupKey.id &&
                    (match.groupType ?: GroupType.Private) == groupKey.type &&
                    match.isActive(actorUserId)
            }
            // For example, 2 matching matches and 1 active offer give a first value of 3, while
            // the second value counts only the matches.
            openMatches to viewerPlayingParticipations
        }
    }
}
