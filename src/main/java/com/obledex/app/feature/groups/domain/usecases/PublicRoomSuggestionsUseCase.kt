/*
 * Streams public room suggestions for the current user and records which recently created rooms
 * the user has seen. invoke combines the count of joined Private, Beta and Public groups with the
 * stored seen string, and each change restarts a loop that either refetches public rooms or reuses
 * the cache before emitting and sleeping. fetchNewRooms fills the cache fields that the loop
 * reads, and these fields are shared by every collector of this instance. markRoomsAsSeen rewrites
 * the seen string, which feeds back into the flow and restarts the loop.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.stringPreferencesKey
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.groups.domain.models.PublicRoomSuggestions
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive

class PublicRoomSuggestionsUseCase(
    private val groupManager: GroupManager,
    private val actorManager: ActorManager,
    private val listPublicRooms: ListPublicRoomsUseCase,
    private val preferencesDataStore: PreferencesDataStore,
) {
    private val logger: Logger = EloLogger()

    private var lastFetch = 0L
    private var lastGroupsNew = false
    private var lastGroupCount = 0
    private var lastGroups: List<Group>? = null
    private var shuffledGroups: List<Group> = emptyList()

    /**
     * Holds group ids joined by ":", with the most recently marked last and at most 25 kept.
     */
    private val seenKey = stringPreferencesKey("public_rooms_seen_list")

    @OptIn(ExperimentalCoroutinesApi::class)
    operator fun invoke(updateInterval: Duration = 15.minutes): Flow<PublicRoomSuggestions> {
        // distinctUntilChanged on both inputs means only a real change in count or seen string
        // restarts the loop; transformLatest cancels the running loop first.
        return combine(
            groupManager.groups.filterNotNull()
                .map { grps -> grps.entries.count { (g, _) -> g.type == GroupType.Private || g.type == GroupType.Beta || g.type == GroupType.Public  } }.distinctUntilChanged(),
            preferencesDataStore.data.map { it[seenKey] ?: "" }.distinctUntilChanged()
        ) { c, s -> c to s }.transformLatest { (count, seen) ->
            logger.debug { "transformLatest: groupCount=$count; seen=${seen}" }
            val self = actorManager.actorUser()
            while (currentCoroutineContext().isActive) {
                val groups = lastGroups
                val currentTime = EloClock.currentTimeMillis()
                // Refetches when nothing is cached yet, when the joined-group count differs from
                // the last pass, or when the interval has passed since lastFetch.
                if (groups == null || count != lastGroupCount || lastFetch + updateInterval.inWholeMilliseconds <= currentTime) {
                    fetchNewRooms(self, seen)
                } else {
                    // cached value
                    lastGroupsNew = hasNewRoom(groups, seen, currentTime)
                }
                lastGroupCount = count
                // With 5 or more joined groups no suggestions are shown, but hasNewRooms is still
                // reported.
                emit(
                    PublicRoomSuggestions(
                        rooms = if (count >= 5) emptyList() else shuffledGroups,
                        hasNewRooms = lastGroupsNew
                    )
                )
                // currentTime was read before any fetch, so after a fetch the wait is slightly
                // over one interval. Example: lastFetch 1000, interval 900000 ms, cached pass at
                // 600000 gives a 301000 ms wait.
                val waitTime = lastFetch + updateInterval.inWholeMilliseconds - currentTime
                logger.debug { "next fetch in ${waitTime.milliseconds}" }
                delay(waitTime.milliseconds)
            }
        }
    }

    /**
     * Returns the seen set as it stood before this edit. Only rooms created within the last day
     * are recorded; a missing creationDate counts as time 0, so such rooms are skipped.
     */
    suspend fun markRoomsAsSeen(rooms: List<Group>): Set<String> {
        val currentTimeMillis = EloClock.currentTimeMillis()
        val roomIds = rooms.mapNotNull {
            if ((currentTimeMillis - (it.creationDate?.time ?: 0L)).toDuration(DurationUnit.MILLISECONDS) <= 1.days) {
                it.groupId
            } else {
                null
            }
        }
        var out: Set<String> = emptySet()

        preferencesDataStore.edit { prefs ->
            val seenList = (prefs[seenKey] ?: "").split(":").toMutableList()
            out = seenList.toSet()
            roomIds.forEach { groupId ->
                seenList.remove(groupId)
                seenList.add(groupId)
                while (seenList.size > 25) {
                    seenList.removeFirstOrNull()
                }
                seenList.removeAll { it.isBlank() }
                prefs[seenKey] = seenList.joinToString(":")
            }
        }
        return out
    }

    private suspend fun fetchNewRooms(self: User, seen: String): List<Group> {
        // Rooms the user already belongs to are left out of the suggestions.
        val newRooms = listPublicRooms(self, false).groups.filterNot { it.members.any { m -> m.userId == self.userId } }
        val currentTime = EloClock.currentTimeMillis()

        lastFetch = currentTime
        lastGroups = newRooms
        lastGroupsNew = hasNewRoom(newRooms, seen, currentTime)

        // Keeps two random rooms, or fewer when fewer are available.
        val rand = newRooms.shuffled().take(2)
        logger.debug { "fetched new suggestions" }

        shuffledGroups = rand
        return rand
    }

    private fun hasNewRoom(rooms: Collection<Group>, seen: String, currentTimeMillis: Long): Boolean {
        if (rooms.isEmpty()) {
            return false
        }

        // A room counts as new when it was created within the last day and its id is not in the
        // seen string.
        return rooms.any {
            (currentTimeMillis - (it.creationDate?.time ?: 0L)).toDuration(DurationUnit.MILLISECONDS) <= 1.days
                    && it.groupId !in seen.split(":")
        }
    }
}
