/*
 * Keeps a short, slowly changing list of online users for the friends feature. The settings flow
 * and the group flow are combined, and each new pair restarts a polling loop. Each round of the
 * loop gathers online ids: strangers come from the session, and online friends come from the
 * status manager. Those ids become UserItem values through the user manager and the user-info
 * loader. New candidates wait in a queue sorted by latest activity, and the loop moves them into
 * the visible list one at a time at random intervals.
 */
package com.obledex.app.feature.friends.usecases

import com.obledex.app.core.Settings
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.user.EloUserIds
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.friends.domain.UserItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.*
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

class PollOnlineUsersUseCase(
    private val sessionManager: SessionManager,
    private val loadUserInfos: LoadUserInfosUseCase,
    private val userManager: UserManager,
    private val onlineStatusManager: OnlineStatusManager,
    private val groupManager: GroupManager,
    private val settings: Settings,
) {
    @OptIn(ExperimentalCoroutinesApi::class)
    operator fun invoke(
        actorUserId: String,
        initial: List<UserItem>? = null,
    ): Flow<List<UserItem>> {
        // users is the emitted list, newest first, and queue holds loaded candidates not yet
        // shown. Both belong to this invoke call and are shared by every restart of the loop
        // below.
        val users = mutableListOf<UserItem>()
        val queue = mutableListOf<UserItem>()
        if (initial != null) {
            users += initial
        }
        // On the first run the initial list is kept. Every later setting or group change clears
        // both lists before polling again.
        var firstRun = true
        // Recomputes the friend ids and the blacklist whenever the actor user or the groups
        // change. flatMapLatest drops the groups subscription of a previous actor.
        val groupsFlow = userManager.actorUser
            .mapNotNull { it?.userId }
            .flatMapLatest { actorUserId ->
                groupManager.groups
                    .filterNotNull()
                    .map { groups ->
                        val friendIds = groupManager.friendUserIds(
                            userId = actorUserId,
                        )
                        val blacklist = groups.values.blacklist(actorUserId, true)
                        friendIds to blacklist
                    }
            }
        // onStart supplies the current option, because combine emits nothing until both flows have
        // produced a value.
        val settingsFlow = settings.events
            .filter { it is Settings.Event.OnlineUsersOptionChanged }
            .map { (it as Settings.Event.OnlineUsersOptionChanged).option }
            .onStart { emit(settings.onlineUsersOption) }
        return combine(settingsFlow, groupsFlow) { onlineUsersOption, pair ->
            Triple(first = onlineUsersOption, second = pair.first, third = pair.second)
        }
            .transformLatest { (onlineUsersOption, friendIds, blacklist) ->
                if (!firstRun) {
                    users.clear()
                    queue.clear()
                }
                firstRun = false
                // With the None option one empty list is emitted, and nothing more happens until
                // the next change.
                if (onlineUsersOption == Settings.OnlineUsersOption.None) {
                    emit(emptyList())
                    return@transformLatest
                }
                // The loop never finishes by itself, so only cancellation by transformLatest or by
                // the collector ends it.
                repeat(Int.MAX_VALUE) {
                    // FriendsOnly skips the server request, which leaves online friends as the
                    // only candidates.
                    val userIds = if (onlineUsersOption == Settings.OnlineUsersOption.FriendsOnly) {
                        emptyList()
                    } else {
                        val event = sessionManager.invoke(
                            Command(
                                name = "GetOnlineUserIds",
                                data = RemoteUserApi.GetOnlineUserIdsData(
                                    selectors = listOf(
                                        RemoteUserApi.StrangersOnlineUserIdSelector(),
                                    ),
                                ),
                            ),
                            false,
                            RemoteUserApi.OnlineUserIdsData::class,
                        )
                        TypedEvent(event, event.data as RemoteUserApi.OnlineUserIdsData).data.userIds
                    }
                    val priorityUserIds = onlineStatusManager.onlineStatus.value
                        .filter {
                            it.value is OnlineStatus.Online
                        }
                        .map { it.key }
                        .filter {
                            // Under any option other than FriendsOnly, every online id from the
                            // status manager counts, not just friends.
                            onlineUsersOption != Settings.OnlineUsersOption.FriendsOnly || it in friendIds
                        }
                    // Friends come before strangers. Because mapUsers re-sorts by timestamp, this
                    // order only matters between users with equal timestamps.
                    val userIds2 = priorityUserIds + userIds
                    val filteredUserIds = userIds2.filter { it !in blacklist }
                    // Ids already queued or shown are excluded, so each round adds only unseen
                    // users.
                    val newQueuedUsers = mapUsers(
                        actorUserId = actorUserId,
                        userIds = filteredUserIds,
                        queuedUserIds = queue.mapTo(mutableSetOf()) { it.userId } +
                                users.map { it.userId },
                    )
                    queue += newQueuedUsers
                    if (queue.size > 1) {
                        queue.sortByDescending { user ->
                            sortTimestamp(user.user)
                        }
                    }
                    // Drops shown users whose latest activity is over 60 seconds old. For example,
                    // with now at 100000 ms and activity at 30000 ms, the age is 70 s and the user
                    // is removed.
                    users.removeAll {
                        (EloClock.currentTimeMillis() - sortTimestamp(it.user)).milliseconds > 60.seconds
                    }
                    // When the visible list is empty, half of the queue is moved at once, taking
                    // the newest first. For example, 7 queued users means 3 are moved.
                    if (users.isEmpty()) {
                        repeat(queue.size / 2) {
                            queue.removeFirstOrNull()?.let(users::add)
                        }
                        emit(users.distinctBy { it.userId })
                    }
                    // Keeps only the 20 newest queued candidates.
                    while (queue.size > 20) {
                        queue.removeLastOrNull()
                    }
                    val startTimestamp = EloClock.currentTimeMillis()
                    val oldestUserAge = users.lastOrNull()?.user?.let {
                        (startTimestamp - sortTimestamp(it)).milliseconds
                    }
                    // Drip queued users into the list for up to 20 seconds, then poll again.
                    while ((EloClock.currentTimeMillis() - startTimestamp).milliseconds < 20.seconds) {
                        // nextInt excludes its upper bound, so each wait lasts 500 to 4999 ms.
                        delay(Random.nextInt(500, 5000).milliseconds)
                        // An empty queue still waits out the 20-second window before the next
                        // poll.
                        val user = queue.removeFirstOrNull() ?: continue
                        users.add(0, user)
                        // The visible list is capped at 20 by dropping the oldest entries at the
                        // end.
                        while (users.size > 20) {
                            users.removeLastOrNull()
                        }
                        emit(users.distinctBy { it.userId })
                    }
                }
            }
    }

    /**
     * A user is kept only if it is not the actor, has game bookmarks, uses the default challenge
     * preference, is not already known, and is not in EloUserIds.
     */
    private suspend fun mapUsers(
        actorUserId: String,
        userIds: List<String>,
        queuedUserIds: Set<String>,
    ): List<UserItem> {
        return userManager.usersByUserId(userIds = userIds)
            .filter {
                it.userId != actorUserId &&
                        it.gameBookmarks.orEmpty().isNotEmpty() &&
                        it.gameChallengePreference == GameChallengePreference.Default &&
                        it.userId !in queuedUserIds &&
                        it.userId !in EloUserIds.userIds
            }
            .sortedByDescending { sortTimestamp(it) }
            .limit(20)
            .let { mapUsers(actorUserId, it) }
    }

    private suspend fun mapUsers(
        actorUserId: String,
        users: Collection<User>,
    ): List<UserItem> {
        // Infos are loaded in one call for the whole batch and then matched to each user by id.
        val userInfos = loadUserInfos(
            actorUserId = actorUserId,
            users = users,
            emptySet(),
        )
        return users.map { user ->
            UserItem(
                user = user,
                info = userInfos.info(user.userId),
            )
        }
    }

    /**
     * Takes the later of last activity and last login in epoch milliseconds, counting a missing
     * date as 0. A user with neither date sorts last and is removed as stale by the 60-second
     * check.
     */
    private fun sortTimestamp(user: User): Long {
        return maxOf(
            user.lastActivityDate?.time ?: 0L,
            user.lastLoginDate?.time ?: 0L,
        )
    }

}
