/*
 * Keeps a table of per-user online statuses and a global online player count for the app. A user
 * who drops out of the server's online list moves from Online to Active. Active users become
 * Offline after two minutes. Friends with no entry yet are seeded from their last activity date.
 * Every table change runs under one mutex and republishes a copied snapshot through onlineStatus,
 * and some changes also go out as single-user events on userOnlineStatus. Four coroutines started
 * at construction feed the class: the friend list from groups, match offers, a refresh-and-poll
 * loop on each resume, and a count poller.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.launchWhenResumed
import com.obledex.app.core.android.lifecycle.onResumedLatest
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.application.OnlineCount
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.await
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlin.reflect.typeOf
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

internal class DefaultOnlineStatusManager(
    internal val sessionManager: SessionManager,
    private val settings: Settings,
    private val applicationLifecycle: ApplicationLifecycle,
    private val actorManager: ActorManager,
    applicationScope: ApplicationScope,
    private val okHttpClient: OkHttpClient,
    private val eloUrls: EloUrls,
    private val jsonUtils: JsonUtils,
    private val groupManager: GroupManager,
    private val matchOfferManager: MatchOfferManager,
) : OnlineStatusManager {

    internal val logger = EloLogger(LogLevel.Debug)

    private companion object {
        // Two minutes (120,000 ms) is how long a user stays Active before updateStatusMap demotes
        // them, and the activity age beyond which onUsers seeds Offline.
        private const val ACTIVE_TIME_SPAN_MSECS = 2 * 60 * 1000L
    }

    /**
     * Carries one event per changed user; bulk refreshes called with emitEvents false send nothing
     * here.
     */
    private val userOnlineStatusSubject = EventChannel<UserOnlineStatus>()

    /**
     * Guarded by mutex, as friendUserIds is; it is only read or written inside withLock, so
     * published snapshots stay consistent.
     */
    private val onlineStatusMap = HashMap<String, OnlineStatus>()

    /**
     * onUsers seeds statuses only for users in this set, and onGroups replaces the whole set.
     */
    private val friendUserIds = HashSet<String>()

    private val mutex = Mutex()

    override val userOnlineStatus: Flow<UserOnlineStatus> = userOnlineStatusSubject.asSharedFlow()

    /**
     * Holds copies made by emitOnlineStatusMap, never the live HashMap, so later mutation does not
     * leak into values already published.
     */
    override val onlineStatus =
        MutableStateFlow<Map<String, OnlineStatus>>(emptyMap())

    override val onlineCount = MutableStateFlow<Int>(0)

    init {
        applicationScope.launch {
            var previousGroups: Collection<Group>? = null
            groupManager.groups.filterNotNull().collect { groups ->
                if (previousGroups?.toSet() != groups.values.toSet()) {
                    onGroups(groups.values)
                    previousGroups = groups.values
                }
            }
        }
        applicationScope.launch {
            // collectLatest drops work for an older offer map once a newer one arrives; players
            // are only marked online here, never offline.
            matchOfferManager.matchOffers().collectLatest { offers ->
                // The players of every active match offer are online.
                offers.values.filter { it.isActive }.forEach { offer ->
                    onUsersWentOnline(offer.players.map { it.userId }.toSet())
                }
            }
        }
        applicationScope.launch {
            applicationLifecycle.onResumedLatest {
                onAppResumed()
            }
        }
        // Polls the global count about every 30 seconds and animates changes.
        applicationScope.launchWhenResumed(applicationLifecycle) {
            var previousCount: Int? = null
            var latestUpdate = 0L
            repeat(Int.MAX_VALUE) {
                val newValue = updateOnlineCount()
                val fillStart = previousCount?.takeIf {
                    // A fill runs only if the count changed and the shown value was set in the
                    // last 90 seconds; after a longer gap the new value is shown at once.
                    it != newValue && EloClock.currentTimeMillis() - latestUpdate < 90_000L
                }
                if (fillStart != null) {
                    // Move the shown count towards the new value in one second steps
                    val fillEnd = EloClock.currentTimeMillis() + 30_000L
                    var counter = fillStart
                    while (EloClock.currentTimeMillis() < fillEnd) {
                        // Whole seconds left in the 30-second window, recomputed each pass so the
                        // remaining gap is spread over the remaining time.
                        val steps = (fillEnd - EloClock.currentTimeMillis()) / 1000L
                        if (steps <= 0L) break
                        val step = (newValue - counter).toFloat() / steps
                        // Random increment from -step up to 3*step, averaging one step; for
                        // example, from 100 towards 130 with 29 seconds left, step is about 1.03
                        // and each tick moves by -1 to 3.
                        counter += (Random.nextFloat() * step * 4f - step).roundToInt()
                        onlineCount.value = counter
                        latestUpdate = EloClock.currentTimeMillis()
                        delay(1.seconds)
                    }
                } else {
                    onlineCount.value = newValue
                    latestUpdate = EloClock.currentTimeMillis()
                    delay(30.seconds)
                }
                // The next comparison uses the fetched value, not the animated counter.
                previousCount = newValue
            }
        }
    }

    internal suspend fun onAppResumed() {
        logger.verbose { "onAppResumed" }
        updateOnlineStatus()
        // Poll the status now and then.
        var counter = 0
        // Polls until cancelled; the bound is reached only after Int.MAX_VALUE ten-second rounds.
        while (counter < Int.MAX_VALUE) {
            delay(10_000L)
            updateStatusMap()
            counter++
        }
    }

    internal suspend fun updateOnlineStatus() {
        // Suspends until the session is connected and uses that connection's timestamp as the
        // Online time for every listed user.
        val now =
            sessionManager.sessionState.filterIsInstance<SessionState.Connected>().first().timestamp
        val event = sessionManager.invoke(
            RemoteUserApi.getOnlineUserIds(null),
            false,
            RemoteUserApi.OnlineUserIdsData::class,
        )
        val onlineUserIdsEvent = TypedEvent(event, event.data as RemoteUserApi.OnlineUserIdsData)
        // The local actor user is always counted as online, even if the server list omits them.
        val onlineUserIds =
            onlineUserIdsEvent.data.userIds.toSet() + actorManager.actorUser().userId

        // Update all currently online users
        val lostOnlineStatus = mutex.withLock {
            onlineStatusMap.filter {
                it.value is OnlineStatus.Online && !onlineUserIds.contains(it.key)
            }.map { it.key }
        }
        // The lock is released before this call because onUserWentOffline takes the same
        // non-reentrant Mutex itself; these users become Active, not Offline.
        onUserWentOffline(lostOnlineStatus)
        // Bulk refresh: per-user events are skipped and only the map snapshot is published.
        onUsersWentOnline(onlineUserIds, emitEvents = false, timestamp = now)
        // Demotes users whose Active time is already over two minutes.
        updateStatusMap()
    }

    internal suspend fun onUserWentOffline(userIds: List<String>) {
        logger.verbose { "onUserWentOffline: ${userIds.joinToString()}" }
        mutex.withLock {
            for (uid in userIds) {
                // The drop time starts the two-minute Active window checked by updateStatusMap.
                onlineStatusMap[uid] = OnlineStatus.Active(EloClock.currentTimeMillis())
            }
            emitOnlineStatusMap()
        }.let { newList ->
            for (userId in userIds) {
                val status = newList[userId] ?: continue
                userOnlineStatusSubject.emit(UserOnlineStatus(userId, status))
            }
        }
    }

    /**
     * Callers must hold mutex; collectors of onlineStatus see this copy, and StateFlow skips it if
     * it equals the previous map.
     */
    private fun emitOnlineStatusMap(): Map<String, OnlineStatus> {
        val newList = onlineStatusMap.toMap()
        logger.verbose { "emitOnlineStatusMap: ${newList.entries.joinToString()}" }
        onlineStatus.value = newList
        return newList
    }


    internal suspend fun onUsersWentOnline(
        userIds: Collection<String>,
        emitEvents: Boolean = true,
        timestamp: Long = EloClock.currentTimeMillis()
    ) {
        logger.verbose { "onUsersWentOnline: ${userIds.joinToString()}" }
        mutex.withLock {
            for (uid in userIds) {
                onlineStatusMap[uid] = OnlineStatus.Online(timestamp)
            }
            emitOnlineStatusMap()
        }.let { newList ->
            if (!emitEvents) return@let
            for (userId in userIds) {
                val status = newList[userId] ?: continue
                userOnlineStatusSubject.emit(UserOnlineStatus(userId, status))
            }
        }
    }

    /**
     * Seeds statuses for friends only, and only for users with no entry yet, so statuses from the
     * server are never overwritten.
     */
    internal suspend fun onUsers(users: List<User>) = mutex.withLock {
        val now = EloClock.currentTimeMillis()
        for (user in users.filter { friendUserIds.contains(it.userId) }) {
            val lastActivityMsecs = user.lastActivityDate?.time ?: continue
            if (!onlineStatusMap.containsKey(user.userId)) {
                // For example, last activity 3 minutes ago is 180,000 ms, over 120,000, so
                // Offline; 1 minute ago gives Active, which updateStatusMap turns Offline once two
                // minutes pass.
                onlineStatusMap[user.userId] =
                    if (now - lastActivityMsecs > ACTIVE_TIME_SPAN_MSECS) OnlineStatus.Offline(
                        lastActivityMsecs
                    )
                    else OnlineStatus.Active(lastActivityMsecs)
            }
        }
        // Published even when nothing was added.
        emitOnlineStatusMap()
    }

    internal suspend fun onGroups(groups: Collection<Group>): Unit = mutex.withLock {
        // Without a stored user id the friend set is left as it was; return leaves the inline
        // withLock and releases the lock.
        val myUserId = settings.userId ?: return
        // Friends are the non-owner members of Friend groups whose groupId equals the user's own
        // id.
        val newFriendUserIds =
            groups.filter { it.groupId == myUserId && it.type == GroupType.Friend }.map { friend ->
                friend.membersWithoutOwner.map { it.userId }
            }.flatten().toSet()
        friendUserIds.clear()
        friendUserIds.addAll(newFriendUserIds)
    }

    private suspend fun updateStatusMap() = mutex.withLock {
        val now = EloClock.currentTimeMillis()
        // Offline takes the current time as its timestamp, not the last activity time.
        val tooLongActiveUsers = onlineStatusMap.filter {
            it.value is OnlineStatus.Active && now - it.value.timestamp > ACTIVE_TIME_SPAN_MSECS
        }
        for (user in tooLongActiveUsers) {
            val newState = OnlineStatus.Offline(now)
            onlineStatusMap[user.key] = newState
            // Unlike the other updaters, this one emits events while the lock is held.
            userOnlineStatusSubject.emit(
                UserOnlineStatus(
                    user.key,
                    newState
                )
            )
        }
        // The snapshot is republished only when a user changed.
        if (tooLongActiveUsers.isNotEmpty()) {
            emitOnlineStatusMap()
        }
    }

    private suspend fun updateOnlineCount(): Int {
        try {
            val response =
                Request.Builder().url(eloUrls.onlineCountUrl).get().build()
                    .let { okHttpClient.newCall(it) }.await()
            // The body is read on the IO dispatcher because string() blocks; a missing body yields
            // 0.
            val responseText = withContext(Dispatchers.IO) {
                response.body?.string()
            } ?: return 0
            val request = jsonUtils.deserialize<OnlineCount>(responseText, typeOf<OnlineCount>())
            return request.activeCount
        } catch (e: CancellationException) {
            // Cancellation is rethrown so stopping the poller is not treated as a failed fetch.
            throw e
        } catch (e: Throwable) {
            logger.verbose { "updateOnlineCount failed: $e" }
            // On failure the shown count is returned, so the poller keeps the current value.
            return onlineCount.value
        }
    }

    /**
     * Null for users never seen.
     */
    override suspend fun onlineStatus(uid: String): OnlineStatus? = mutex.withLock {
        onlineStatusMap[uid]
    }

    /**
     * Cold flow: each collector starts its own pollActiveMatchCount run with this interval.
     */
    override suspend fun activeMatchCount(interval: Duration): Flow<Map<String, Int>> = flow {
        pollActiveMatchCount(this, interval)
    }
}
