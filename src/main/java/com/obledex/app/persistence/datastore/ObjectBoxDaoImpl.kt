/*
 * Stores a key-value cache in ObjectBox: each TheEntity row holds a value as JSON, its simple
 * class name, a ttl, a timestamp and its expiry time. Reads query by key and evict expired rows
 * they meet; writes and this class's evictions post a DaoEvent on a shared flow that stream()
 * follows. A coroutine started at construction waits for the earliest expiry and evicts, and
 * initialize() wipes the DAO when its stored VersionData no longer matches.
 */
package com.obledex.app.persistence.datastore

import android.content.Context
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.VersionData
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.persistence.MyObjectBox
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE
import io.objectbox.reactive.SubscriptionBuilder
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch

/**
 * Keeps the entries of one [name] as [TheEntity] rows, keyed by key, in the ObjectBox store of that name.
 * An entry with a ttl expires at its timestamp plus ttl; reads drop expired entries, and expired entries are
 * evicted when due. Streams follow the [DaoEvent]s of this DAO's writes.
 */
class ObjectBoxDaoImpl(
    val name: String,
    context: Context,
    private val jsonUtils: JsonUtils,
    private val version: Int? = null,
) : ObjectBoxDao {

    private companion object {
        /**
         * The version is kept as an ordinary entry in the same box, so removeAll() deletes it
         * until initialize() writes it back.
         */
        const val VERSION_KEY = "version"

        /** One store a directory, as ObjectBox opens a directory only once. */
        val stores = ConcurrentHashMap<File, BoxStore>()
    }

    private val logger = EloLogger()

    /**
     * computeIfAbsent builds the store only for the first DAO keyed by File(filesDir, name); later
     * DAOs of that name share it.
     */
    private val box: Box<TheEntity> = stores.computeIfAbsent(File(context.filesDir, name)) {
        MyObjectBox.builder().name(name).androidContext(context).build()
    }.boxFor(TheEntity::class.java)

    /**
     * tryEmit, used by the non-suspending evictions, drops the event when 64 events already wait
     * for a slow subscriber; the suspending writes use emit and wait instead.
     */
    private val events = MutableSharedFlow<DaoEvent>(extraBufferCapacity = 64)

    init {
        // This block comes after box and events, so both are set when the loop starts; the scope
        // isn't kept, so nothing here cancels the loop.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { evictOnExpiry() }
    }

    /**
     * Classifiers that aren't classes, such as type parameters, give an empty name, and type
     * arguments are dropped, so List<A> and List<B> both give "List".
     */
    private val KType.simpleName get() = (classifier as? KClass<*>)?.simpleName.orEmpty()

    private fun find(key: String): TheEntity? =
        box.query(TheEntity_.key.equal(key, CASE_SENSITIVE)).build().use { it.findUnique() }?.let(::maybeEvict)

    /** Removes an expired entity and returns null; returns the entity otherwise. */
    private fun maybeEvict(entity: TheEntity): TheEntity? {
        if (!entity.isExpired()) return entity
        box.remove(entity)
        events.tryEmit(DaoEvent.Removed(entity.key))
        return null
    }

    /** The entity's data as [type], or null when it can't be read as that type. */
    fun data(entity: TheEntity, type: KType): Any? = try {
        jsonUtils.deserialize<Any?>(entity.data, type)
    } catch (e: Exception) {
        logger.warn(e) { "unable to read ${entity.key} of $name as $type" }
        null
    }

    /**
     * Example: written at 1_000 with ttl 500, an entry expires at 1_500; without a ttl expiresAt
     * is Long.MAX_VALUE, which the eviction queries never reach.
     */
    private fun entity(key: String, data: Any?, ttl: Long?, timestamp: Long?): TheEntity {
        val time = timestamp ?: EloClock.currentTimeMillis()
        return TheEntity(
            key = key,
            type = data?.let { it::class.simpleName }.orEmpty(),
            data = jsonUtils.serialize(data, typeOf<Any>(), false),
            ttl = ttl,
            timestamp = time,
            expiresAt = if (ttl != null) time + ttl else Long.MAX_VALUE
        )
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> get(key: String, type: KType, timestamp: Long?): T {
        val entity = find(key) ?: return null as T
        // Only the timestamp is refreshed; expiresAt stays, so reading never extends an entry's
        // life.
        if (timestamp != null) box.put(entity.apply { this.timestamp = timestamp })
        return data(entity, type) as T
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> getAll(keys: Collection<String>, type: KType, timestamp: Long?): List<T> {
        val entities = box.query(TheEntity_.key.oneOf(keys.toTypedArray(), CASE_SENSITIVE)).build()
            .use { it.find() }
            .mapNotNull(::maybeEvict)
        if (timestamp != null) box.put(entities.onEach { it.timestamp = timestamp })
        // Keys with no row and rows that can't be read as type are left out, so the list can be
        // shorter than keys.
        return entities.mapNotNull { data(it, type) as T? }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> stream(key: String, type: KType): Flow<T> {
        val lastId = AtomicLong(-1L)
        val entities = channelFlow<TheEntity?> {
            val handler = DaoEventHandler(key, this, type.simpleName, lastId)
            // onSubscription reads the entity only once the events subscription is active, so a
            // write between the read and the subscription still arrives as an event.
            launch { events.onSubscription { send(find(key)) }.collect { handler.handle(it) } }
            awaitClose()
        }
        return EntityMappingFlow(entities, lastId, this, type) as Flow<T>
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> all(type: KType): List<T> =
        box.query(TheEntity_.type.equal(type.simpleName, CASE_SENSITIVE)).build()
            .use { it.find() }
            .mapNotNull { entity -> maybeEvict(entity)?.let { data(it, type) as T? } }

    override suspend fun put(key: String, data: Any?, ttl: Long?, timestamp: Long?) {
        // The key is unique and replaces the row that holds it.
        val entity = entity(key, data, ttl, timestamp)
        box.put(entity)
        // The event follows the write, so a stream reacting to it finds the row already stored.
        events.emit(DaoEvent.Put(key, entity))
    }

    override suspend fun putAll(values: Map<String, Any>, ttl: Long?, timestamp: Long?) {
        val entities = values.map { (key, data) -> entity(key, data, ttl, timestamp) }
        box.put(entities)
        events.emit(DaoEvent.PutAll(entities))
    }

    override suspend fun remove(key: String) {
        box.query(TheEntity_.key.equal(key, CASE_SENSITIVE)).build().use { it.remove() }
        events.emit(DaoEvent.Removed(key))
    }

    override suspend fun removeAll(keys: Collection<String>) {
        box.query(TheEntity_.key.oneOf(keys.toTypedArray(), CASE_SENSITIVE)).build().use { it.remove() }
        events.emit(DaoEvent.RemovedAllByKeys(keys))
    }

    override suspend fun removeAll() {
        box.removeAll()
        events.emit(DaoEvent.RemovedAll)
    }

    override suspend fun removeAll(type: KType) {
        box.query(TheEntity_.type.equal(type.simpleName, CASE_SENSITIVE)).build().use { it.remove() }
        events.emit(DaoEvent.RemovedAllByType(type.simpleName))
    }

    fun evictExpiredEntries() {
        val ids = box.query(TheEntity_.expiresAt.lessOrEqual(EloClock.currentTimeMillis())).build().use { it.findIds() }
        if (ids.isEmpty()) return
        logger.debug { "removing ${ids.size} expired entities of $name" }
        box.removeByIds(ids.toList())
        events.tryEmit(DaoEvent.RemovedAllByIds(ids))
    }

    /**
     * Waits until the entry that expires first is due, from the entries as they change, then runs [EvictionTask];
     * each round follows the entries anew.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    @Suppress("UNCHECKED_CAST")
    private suspend fun evictOnExpiry() {
        while (true) {
            val expiring = callbackFlow<Any> {
                // less(Long.MAX_VALUE) watches only entries with a ttl; the subscription delivers
                // the current rows and again after each change.
                val query = box.query(TheEntity_.expiresAt.less(Long.MAX_VALUE)).build()
                toFlowBlock(query.subscribe() as SubscriptionBuilder<Any>, query)
            }.map { it as List<TheEntity> }
            val timeout = Ref.LongRef().apply { element = Long.MAX_VALUE }
            // mapLatest cancels a pending delay when a new earliest expiry arrives, and first()
            // ends the round after one delay completes. Example: at 10_000 with the earliest
            // expiry 12_500 it waits 2_500 ms; a past expiry gives a negative delay, which returns
            // at once.
            EarliestExpiryFlow(ExpiredEntityFlow(expiring), timeout)
                .mapLatest { expiresAt -> delay(expiresAt - EloClock.currentTimeMillis()) }
                .first()
            EvictionTask(this).run()
        }
    }

    /**
     * Clears this DAO when the stored version differs from [version] (with the DAO's own version), then stores
     * it; returns whether it did.
     */
    override suspend fun initialize(version: Int): Boolean {
        // Example: initialize(3) on a DAO built without a version expects VersionData(3, 0).
        val expected = VersionData(version = version, daoVersion = this.version ?: 0)
        // A missing or unreadable version reads as null, which never equals expected, so the DAO
        // is truncated.
        if (get<VersionData?>(VERSION_KEY, typeOf<VersionData?>(), null) == expected) {
            EvictionTask(this).run()
            return false
        }
        logger.info { "truncating $name due to version mismatch" }
        removeAll()
        put(VERSION_KEY, expected)
        return true
    }
}
