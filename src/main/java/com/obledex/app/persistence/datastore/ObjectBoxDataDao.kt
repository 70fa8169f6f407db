/*
 * Stores arbitrary values as JSON in an ObjectBox box, grouped into namespaces and keyed by a
 * string id within each namespace. A namespace must go through initialize first, which registers
 * prebuilt queries and a mutex that starts locked. A coroutine on the application scope then
 * compares the stored version, and when it differs wipes and refills the namespace before
 * unlocking. Every public read or write takes the namespace mutex, so callers suspend until that
 * load ends and work within one namespace runs one call at a time. Version records sit in a
 * separate reserved namespace under their own mutex.
 */
package com.obledex.app.persistence.datastore

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.datastore.DataDaoInitializer
import com.obledex.app.core.datastore.VersionData2
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Call initialize for a namespace before any other method, because every other method looks the
 * namespace up in namespaceMap and fails when it is absent.
 */
class ObjectBoxDataDao(
    boxStore: BoxStore,
    private val jsonUtils: JsonUtils,
    private val applicationScope: ApplicationScope
) : DataDao {

    private companion object {
        @Deprecated("")
        const val NAMESPACE_VERSIONS = "versions"
    }

    private val logger: Logger = EloLogger()

    private val dataBox: Box<DataEntity> = boxStore.boxFor(DataEntity::class.java)

    /**
     * Written by initialize and read by every operation, possibly from different threads; each
     * entry holds the queries and the lock for one namespace.
     */
    private val namespaceMap = ConcurrentHashMap<String, Namespace>()

    private val versionMutex = Mutex()

    /**
     * One query is shared by all namespaces, and its parameters are reset on each use, so it is
     * only run while versionMutex is held.
     */
    private val versionQuery = dataBox.query(
        DataEntity_.namespace.equal("", CASE_SENSITIVE)
            .and(DataEntity_.dataId.equal("", CASE_SENSITIVE))
    ).build()

    /**
     * For a namespace that has not been initialized, this throws IllegalStateException before any
     * lock is taken.
     */
    private fun mutex(namespace: String) = namespaceMap[namespace]?.mutex
        ?: error("namespace $namespace has not been initialized")

    override fun initialize(
        namespace: String,
        version: String,
        callback: (suspend (DataDaoInitializer) -> Unit)?,
    ) {
        // stays locked until the version check and the initial data load are done
        val mutex = Mutex(true)
        // Each query is built with placeholder parameters that every use overwrites through
        // setParameter. Setting the parameters and running the query are separate steps on a
        // shared object, so these queries are only used while the namespace mutex is held.
        namespaceMap[namespace] = Namespace(
            dataByNamespaceAndIdQuery = dataBox.query(
                DataEntity_.namespace.equal("", CASE_SENSITIVE).and(
                    DataEntity_.dataId.equal(
                        "",
                        CASE_SENSITIVE
                    )
                )
            ).build(),
            dataByNamespaceQuery = dataBox.query(
                DataEntity_.namespace.equal("", CASE_SENSITIVE)
            ).build(),
            queryByIds = dataBox.query(
                DataEntity_.namespace.equal("", CASE_SENSITIVE)
                    .and(DataEntity_.dataId.oneOf(arrayOf<String>(), CASE_SENSITIVE))
            ).build(),
            mutex = mutex
        )

        applicationScope.launch {
            try {
                logger.debug("setting version of namespace {} to {}", namespace, version)
                // True when no version is stored or the stored one differs; for example, stored
                // "3" and requested "4" gives true, so the data is wiped and reloaded, while
                // requesting "3" keeps the existing data.
                if (setVersion(namespace, version)) {
                    logger.debug("truncating namespace {}", namespace)
                    truncateUnlocked(namespace)
                    if (callback != null) {
                        try {
                            callback(object : DataDaoInitializer {
                                override fun putAll(datas: Map<String, Any>) {
                                    // The namespace mutex is still held by this coroutine, and a
                                    // kotlinx Mutex is not reentrant, so calling the public putAll
                                    // here would suspend forever.
                                    putAllUnlocked(datas, namespace)
                                }
                            })
                        } catch (e: Throwable) {
                            // The error is logged and swallowed, so the mutex is still released.
                            logger.error("unable to initialize namespace {} with callback", namespace, e)
                            // The stored version is dropped so the namespace is loaded again on the
                            // next start.
                            versionMutex.withLock {
                                versionQuery
                                    .setParameter(DataEntity_.namespace, NAMESPACE_VERSIONS)
                                    .setParameter(DataEntity_.dataId, namespace)
                                    .findUnique()?.let { dataBox.remove(it) }
                            }
                        }
                    }
                }
            } finally {
                // Unlocking in finally means a failure in setVersion or truncation still releases
                // the callers waiting on this namespace.
                mutex.unlock()
            }
        }
    }

    override suspend fun put(namespace: String, id: String, data: Any?) {
        val mutex = mutex(namespace)
        mutex.withLock {
            // Works as an upsert: the existing entity for the id is updated in place, otherwise a
            // new one is created.
            val entity = getEntity(namespace, id) ?: DataEntity().apply {
                this.namespace = namespace
                this.dataId = id
            }
            // Values are serialized with the static type Any here, while update serializes with
            // the caller's type.
            entity.data = jsonUtils.serialize(data, typeOf<Any>(), false)
            entity.timestamp = EloClock.currentTimeMillis()
            dataBox.put(entity)
        }
    }

    override suspend fun putAll(namespace: String, datas: Map<String, Any>) {
        val mutex = mutex(namespace)
        mutex.withLock {
            putAllUnlocked(
                datas = datas,
                namespace = namespace
            )
        }
    }

    private fun putAllUnlocked(
        datas: Map<String, Any?>,
        namespace: String
    ) {
        for ((id, data) in datas) {
            val entity = getEntity(namespace, id) ?: DataEntity().apply {
                this.namespace = namespace
                this.dataId = id
            }
            entity.data = jsonUtils.serialize(data, typeOf<Any>(), false)
            entity.timestamp = EloClock.currentTimeMillis()
            dataBox.put(entity)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> get(namespace: String, id: String, type: KType): T {
        val mutex = mutex(namespace)
        mutex.withLock {
            val entity = getEntity(namespace, id)
            // A missing id yields null cast to T, so callers asking for a non-null T can still
            // receive null.
            return if (entity != null) entity.toData<T>(jsonUtils, type) else null as T
        }
    }

    override suspend fun contains(namespace: String, id: String): Boolean {
        val mutex = mutex(namespace)
        mutex.withLock {
            // Checks only whether a row exists, without deserializing its data.
            return namespaceMap[namespace]!!.dataByNamespaceAndIdQuery
                .setParameter(DataEntity_.namespace, namespace)
                .setParameter(DataEntity_.dataId, id)
                .findUnique() != null
        }
    }

    override suspend fun <T> list(namespace: String, ids: Collection<String>, type: KType): List<T> {
        val mutex = mutex(namespace)
        mutex.withLock {
            val namespace2 = namespaceMap[namespace]!!
            val entities = namespace2.queryByIds
                .setParameter(DataEntity_.namespace, namespace)
                .setParameter(DataEntity_.dataId, ids.toTypedArray())
                .find()
            // Entities whose conversion returns null are dropped, and ids with no stored entity
            // are simply absent. The code does not reorder the result to follow ids.
            return entities.mapNotNull {
                it.toData<T>(jsonUtils, type)
            }
        }
    }

    /**
     * Callers must already hold the namespace mutex, because the shared query's parameters are
     * changed here.
     */
    private fun getEntity(namespace: String, id: String): DataEntity? {
        return namespaceMap[namespace]!!.dataByNamespaceAndIdQuery
            .setParameter(DataEntity_.namespace, namespace)
            .setParameter(DataEntity_.dataId, id)
            .findUnique()
    }

    override suspend fun <T> update(
        namespace: String,
        id: String,
        type: KType,
        callback: (T) -> T
    ): Boolean {
        val mutex = mutex(namespace)
        mutex.withLock {
            val entity = getEntity(namespace, id) ?: return false
            // If the callback returns null, nothing is written and false is returned, the same
            // result as for a missing id.
            val newData = callback.invoke(entity.toData<T>(jsonUtils, type)) ?: return false
            entity.data = jsonUtils.serialize(newData, type)
            entity.timestamp = EloClock.currentTimeMillis()
            dataBox.put(entity)
            return true
        }
    }

    override suspend fun <T> all(namespace: String, type: KType): List<T> {
        val mutex = mutex(namespace)
        mutex.withLock {
            val namespace2 = namespaceMap[namespace]!!
            val entities = namespace2.dataByNamespaceQuery
                .setParameter(DataEntity_.namespace, namespace)
                .find()
            return entities.mapNotNull {
                it.toData<T>(jsonUtils, type)
            }
        }
    }

    override suspend fun remove(namespace: String, id: String) {
        val mutex = mutex(namespace)
        mutex.withLock {
            // Removal uses the entity's ObjectBox id; an id with no stored entity is ignored.
            getEntity(namespace, id)?.let {
                dataBox.remove(it.id)
            }
        }
    }

    override suspend fun removeAll(namespace: String, ids: Collection<String>) {
        val mutex = mutex(namespace)
        mutex.withLock {
            // Each id is looked up and removed separately, so the work grows with the number of
            // ids.
            for (id in ids) {
                getEntity(namespace, id)?.let {
                    dataBox.remove(it.id)
                }
            }
        }
    }

    override suspend fun truncate(namespace: String) {
        val mutex = mutex(namespace)
        mutex.withLock {
            return truncateUnlocked(namespace)
        }
    }

    private fun truncateUnlocked(namespace: String) {
        // Collects the ObjectBox ids of every entity in the namespace, then deletes them in one
        // batch call.
        val indices = namespaceMap[namespace]!!.dataByNamespaceQuery
            .setParameter(DataEntity_.namespace, namespace)
            .find()
            .map { it.id }
        dataBox.removeByIds(indices)
    }

    private suspend fun setVersion(namespace: String, version: String): Boolean {
        versionMutex.withLock {
            val entity = versionQuery
                .setParameter(DataEntity_.namespace, NAMESPACE_VERSIONS)
                .setParameter(DataEntity_.dataId, namespace)
                .findUnique()

            // This is null when no record exists or when deserializing yields nothing; the
            // requested version is never null, so both cases count as changed.
            val currentVersion = entity?.let {
                jsonUtils.deserialize<VersionData2>(it.data, typeOf<VersionData2>())?.version
            }

            if (currentVersion == version) {
                return false
            }

            val entity2 = entity ?: DataEntity().apply {
                this.namespace = NAMESPACE_VERSIONS
                this.dataId = namespace
            }

            // The new version is written before the namespace is refilled; the failure path in
            // initialize deletes this record again so that the next start reloads.
            entity2.data = jsonUtils.serialize(VersionData2(version), typeOf<VersionData2>(), false)
            dataBox.put(entity2)

            return true
        }
    }

    /**
     * Holds per-namespace state. Calling initialize again for the same name replaces the entry
     * with fresh queries and a newly locked mutex.
     */
    private data class Namespace(
        val dataByNamespaceAndIdQuery: Query<DataEntity>,
        val dataByNamespaceQuery: Query<DataEntity>,
        val queryByIds: Query<DataEntity>,
        val mutex: Mutex
    )
}
