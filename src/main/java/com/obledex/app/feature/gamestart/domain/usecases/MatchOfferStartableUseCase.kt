/*
 * Decides whether a user may start a match offer for a game package and returns a
 * MatchOfferStartable outcome. The suspend overload waits for the offer manager's first Loaded
 * state and reads the current groups, then hands both to the non-suspending overload. That
 * overload runs its checks in a fixed order, and the first match wins: a Beta group listing the
 * game, package availability at the current clock time, an offer the actor created in the group,
 * and the room-only tag.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.activeMatchOffer
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isAvailable
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first

class MatchOfferStartableUseCase(
    private val groupManager: GroupManager,
    private val matchOfferManager: MatchOfferManager,
) {

    suspend operator fun invoke(actorUser: User, gamePackage: GamePackage, groupKey: Group.Key? = null) : MatchOfferStartable {
        return invoke(
            actorUser,
            gamePackage,
            matchOfferManager.filterIsInstance<MatchOfferManager.State.Loaded>().first().offers,
            groupManager.groups(),
            groupKey
        )
    }

    operator fun invoke(
        actorUser: User,
        gamePackage: GamePackage,
        activeMatchOffers: Map<String, MatchOffer>?,
        groups: Map<Group.Key, Group>,
        groupKey: Group.Key? = null,
    ): MatchOfferStartable {
        // Beta groups that list the game may always start it
        if (groupKey != null && groups.isNotEmpty()) {
            // This check runs before the availability check, so a matching Beta group succeeds
            // even when the package is not available.
            groups.entries.forEach {
                // The stored group must be Beta and share the key's type, so a key of any other
                // type never matches here.
                if (it.value.groupId == groupKey.id && it.value.type == GroupType.Beta && it.value.type == groupKey.type) {
                    // A null gameIds list counts as not listing the game.
                    if (it.value.gameIds?.contains(gamePackage.id) == true) {
                        return MatchOfferStartable.Success
                    }
                }
            }
        }

        if (!gamePackage.isAvailable(EloClock.currentTimeMillis())) {
            return MatchOfferStartable.NotAvailable
        }

        if (groupKey != null && activeMatchOffers != null) {
            // A group's offer is returned only if the actor created it; an offer created by
            // someone else falls through to the checks below.
            activeMatchOffers.values.activeMatchOffer(actorUser.userId, groupKey)?.takeIf { it.creatorId == actorUser.userId }?.run {
                return MatchOfferStartable.ActiveMatchOffer(this)
            }
        }

        // A RoomOnly game with a group key gives Success; the same game with a null key gives
        // IsRoomOnly.
        if (gamePackage.tags.contains(GameCategory.RoomOnly)) {
            if (groupKey != null) {
                return MatchOfferStartable.Success
            } else {
                return MatchOfferStartable.IsRoomOnly
            }
        } else {
            return MatchOfferStartable.Success
        }
    }
}
