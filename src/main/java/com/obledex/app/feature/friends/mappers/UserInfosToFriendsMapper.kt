/*
 * Sorts each user in the given infos into four lists for the acting user: recently invited,
 * friends, incoming requests and the rest. Recent invitees skip relationship routing, users
 * blocked either way are dropped, and every list is ordered by one comparator.
 */
package com.obledex.app.feature.friends.mappers

import com.obledex.app.core.business.friends.UserInfos
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.friends.domain.UserItem
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class UserInfosToFriendsMapper() {

    /**
     * False sorts before true, so items with a notification come first, then those with a message,
     * then newer timestamps: 500 gives a smaller key than 200 and sorts ahead.
     */
    private val friendsItemComparator: Comparator<UserItem> = compareBy(
        { !it.hasNotification },
        { it.message == null },
        { Long.MAX_VALUE - it.timestamp },
    )

    operator fun invoke(actorUser: User, userInfos: UserInfos): Result {
        val friends = mutableListOf<UserItem>()
        val friendRequests = mutableListOf<UserItem>()
        val nonFriends = mutableListOf<UserItem>()
        val inviteds = mutableListOf<UserItem>()

        // A null list means no user is treated as invited.
        val invitedUserIds = actorUser.invitedUserIds ?: emptyList()
        val now = EloClock.currentTimeMillis()
        // A user on the invite list who was created 3 days ago lands in inviteds even if they are
        // a friend; a missing creation date reads as the epoch and fails the window.
        userInfos.users.values
            .map { user -> UserItem(user, userInfos.info(user.userId)) }
            .forEach {
                // Users invited by the actor and created within the last 7 days
                if (it.userId in invitedUserIds &&
                    (now - it.creationDate.time).toDuration(DurationUnit.MILLISECONDS) <= 7.toDuration(DurationUnit.DAYS)
                ) {
                    inviteds += it
                } else {
                    when (it.relationship) {
                        is Relationship.Friend -> friends += it
                        is Relationship.InverseFriendRequest -> friendRequests += it
                        is Relationship.InverseBlocked,
                        is Relationship.Blocked,
                            -> {}
                        else -> {
                            // The else branch also takes users with no relationship; a deleted
                            // user is kept only if their id is in the infos' chats.
                            if (!it.user.isDeleted || it.userId in userInfos.chats) {
                                nonFriends += it
                            }
                        }
                    }
                }
            }

        friends.sortWith(friendsItemComparator)
        nonFriends.sortWith(friendsItemComparator)
        friendRequests.sortWith(friendsItemComparator)
        inviteds.sortWith(friendsItemComparator)

        return Result(
            actorUser = actorUser,
            friends = friends,
            friendRequests = friendRequests,
            recents = nonFriends,
            recentlyInvited = inviteds,
        )
    }

    data class Result(val actorUser: User, val friends: List<UserItem>, val friendRequests: List<UserItem>, val recents: List<UserItem>, val recentlyInvited: List<UserItem>)

}
