/*
 * Caches users, per-user attributes and NPCs for the app. User reads go through a Store5 store
 * that checks a memory cache (up to 100 entries, expiring after ttl), then the local DAO, then a
 * batching fetcher that merges single-user lookups into one remote getUsers call. Fetched users
 * are written back to the DAO with the same ttl. Attributes and NPCs skip the store and use the
 * DAO directly, and NPCs are also kept in memory behind a mutex.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.datastore.BatchedFetcher
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.all
import com.obledex.app.core.datastore.fetch
import com.obledex.app.core.datastore.get
import com.obledex.app.core.datastore.removeAllOfType
import com.obledex.app.core.datastore.stream
import com.obledex.app.core.session.api.invoke
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.SessionManager
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse

class UserStore(
    private val sessionManager: SessionManager,
    applicationScope: ApplicationScope,
    private val ttl: Duration = 4.hours
) {
    // Collects single-user requests issued within a short window into one remote call.
    private val batchedFetcher = BatchedFetcher<String, User>(
        coroutineScope = applicationScope,
        debounce = 25.milliseconds,
        block = { userIds ->
            val response: RemoteUserApi.UsersData = sessionManager.invoke<RemoteUserApi.UsersData>(RemoteUserApi.getUsers(userIds.toSet())).data
            response.users.associateBy { it.userId }
        }
    )

    /**
     * One DAO holds User, UserAttributes and NPC entries alike.
     */
    private val dataDao = ObjectBoxDao("users")

    /**
     * A user missing from the batched response makes requireNotNull throw, which the store reports
     * as an Error response rather than storing anything.
     */
    internal val store = StoreBuilder.from(
        fetcher = Fetcher.of { id: String ->
            requireNotNull(batchedFetcher.fetch(id)) { "User with id $id not found." }
        },
        sourceOfTruth = SourceOfTruth.of<String, User, User>(
            reader = { id ->
                dataDao.stream<User>(id)
            },
            writer = { _, entity ->
                dataDao.put(entity.userId, entity, ttl.inWholeMilliseconds)
            },
            delete = {
                dataDao.remove(it)
            },
            deleteAll = {
                dataDao.removeAllOfType<User>()
            }
        )
    )
        .cachePolicy(
            MemoryPolicy.builder<String, User>()
                .setMaxSize(100)
                .setExpireAfterWrite(ttl)
                .build()
        )
        .build()

    init {
        applicationScope.launch {
            // Launched without being awaited, so the constructor returns before this
            // initialization has finished.
            dataDao.initialize(DATA_VERSION)
        }
    }

    /**
     * Only Data values reach collectors: Loading and Error are filtered out, and NoNewData maps to
     * null, which mapNotNull drops. A failed fetch therefore emits nothing instead of an error.
     */
    fun streamUser(userId: String, fetchMode: FetchMode) = store.stream(StoreReadRequest.fetch(key = userId, fetchMode = fetchMode)).filterNot {
        it is StoreReadResponse.Loading || it is StoreReadResponse.Error
    }.mapNotNull { response ->
        when (response) {
            is StoreReadResponse.Data -> response.value
            is StoreReadResponse.Error -> null
            is StoreReadResponse.Loading -> null
            is StoreReadResponse.NoNewData -> null
        }
    }

    fun streamUsers(userIds: Collection<String>, fetchMode: FetchMode): Flow<List<User>> {
        if (userIds.isEmpty()) return flowOf(emptyList())

        // combine emits only after every per-user flow has produced a value, then re-emits
        // whenever any user changes. The list keeps the iteration order of userIds, and a user
        // whose fetch keeps failing holds back the whole list.
        return combine(userIds.map { userId ->
            store.stream(
                StoreReadRequest.fetch(key = userId, fetchMode = fetchMode)
            ).filterNot {
                it is StoreReadResponse.Loading || it is StoreReadResponse.Error
            }.map { response ->
                response.requireData()
            }
        }) { array ->
            array.toList()
        }
    }

    suspend fun listUsers(userIds: Collection<String>, fetchMode: FetchMode): List<User> {
        if (userIds.isEmpty()) return emptyList()

        // Each user is read concurrently and only the first non-Loading response is taken, so the
        // call finishes once every id has data or an error.
        val streams = coroutineScope {
            userIds.map { userId ->
                async {
                    store.stream(
                        StoreReadRequest.fetch(key = userId, fetchMode = fetchMode)
                    ).filterNot {
                        it is StoreReadResponse.Loading
                    }.first().dataOrNull()
                }
            }
        }
        // Errors become null from dataOrNull and are dropped here. For example, 3 ids with one
        // unknown user return 2 users.
        return streams.awaitAll().filterNotNull().toList()
    }

    suspend fun updateUser(
        user: User,
        ttl: Duration? = this.ttl
    ) {
        // Uses the same key and DAO as the store's writer; by default the entry gets the store's
        // ttl.
        dataDao.put(user.userId, user, ttl?.inWholeMilliseconds)
    }

    suspend fun putUserAttribute(
        key: String,
        name: String,
        value: Any?
    ) {
        // All attributes for a key live in one UserAttributes map. A null value removes the name:
        // from {a=1}, setting b=2 gives {a=1, b=2}, and then setting a=null gives {b=2}.
        val currentUserAttributes = dataDao.get<UserAttributes>(key)?.map ?: emptyMap()
        val updatedUserAttributes = if (value != null) currentUserAttributes.plus(name to value) else currentUserAttributes.minus(name)
        dataDao.put(key, UserAttributes(updatedUserAttributes))
    }

    suspend fun getUserAttribute(
        key: String,
        name: String,
    ): Any? {
        return dataDao.get<UserAttributes>(key)?.map?.get(name)
    }

    private val cachedNpcs = AtomicReference<Map<String, NPC>?>(null)
    private val npcsMutex = Mutex()

    // Served from memory, then local storage, then the server.
    suspend fun npcs(): Map<String, NPC> = npcsMutex.withLock {
        // Holding the mutex means concurrent first callers load only once; after that, every call
        // returns the in-memory map.
        cachedNpcs.get()?.let { return it }

        (dataDao.all<NPC>().associateBy { it.npcId }.takeIf { it.isNotEmpty() } ?: run {
            // Reached only when local storage has no NPCs. The server's list is saved locally
            // before being cached.
            val response: RemoteUserApi.NPCsData = sessionManager.invoke<RemoteUserApi.NPCsData>(RemoteUserApi.getNPCs()).data
            response.npcs.associateBy { it.npcId }.also {
                dataDao.putAll(it)
            }
        }).also {
            cachedNpcs.set(it)
        }
    }

    suspend fun clear() {
        // Clears the store, whose deleteAll removes only User entries. Attributes and the
        // in-memory NPC map are left untouched.
        store.clear()
    }

    companion object {
        /**
         * Passed to the DAO's initialize call at construction.
         */
        const val DATA_VERSION = 4
    }
}
