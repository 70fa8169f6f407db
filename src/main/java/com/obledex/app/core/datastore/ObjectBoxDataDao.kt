/*
 * Stores arbitrary values as JSON rows in an ObjectBox box, grouped by namespace and keyed by a
 * string id, and stamps a timestamp on every data write. A namespace must first be registered
 * through initialize, which builds its reusable queries and a mutex that starts locked. A
 * background coroutine then compares the stored version with the requested one, clears and refills
 * the namespace through the callback when they differ, and unlocks at the end. Every public read
 * or write takes that namespace's mutex, so calls made during setup suspend until it ends. Version
 * records live in the same box under a reserved namespace and have a separate mutex.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.squareup.moshi.JsonClass
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.kotlin.boxFor
import io.objectbox.kotlin.query
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implements DataDao over one box of DataEntity rows; the application scope runs the asynchronous
 * part of initialize.
 */
internal class ObjectBoxDataDao(
    private val boxStore: BoxStore,
    private val jsonUtils: JsonUtils,
    private val applicationScope: ApplicationScope,
) : DataDao {

    private companion object {

        /**
         * Namespace value of the version records, one row per data namespace, each with that
         * namespace's name as its dataId.
         */
        @Deprecated("")
        const val NAMESPACE_VERSIONS = "versions"
    }

    private val logger = EloLogger()

    /**
     * Every namespace's data and all version records share this one box.
     */
    private val dataBox: Box<DataEntity> = boxStore.boxFor<DataEntity>()
    /**
     * Filled by initialize; a namespace missing here makes mutex() throw, and the !! lookups in
     * later methods rely on mutex() having passed first.
     */
    private val namespaceMap: MutableMap<String, Namespace> = ConcurrentHashMap<String, Namespace>()

    /**
     * Serializes use of the shared versionQuery, whose parameters are rebound on each use, between
     * setVersion and the failure path in initialize.
     */
    private val versionMutex = Mutex()
    /**
     * Built once with empty placeholders; each caller binds namespace and dataId with setParameter
     * before findUnique.
     */
    private val versionQuery = run {
        val query = dataBox.query {
            this.equal(DataEntity_.namespace, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
            this.equal(DataEntity_.dataId, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
        }
        query
    }

    /**
     * Per-namespace queries, each prebuilt with placeholder parameters and rebound on every call;
     * because rebinding changes shared state, they are only used while the namespace's mutex is
     * held or owned.
     */
    private data class Namespace(
        val dataByNamespaceAndIdQuery: Query<DataEntity>,
        val dataByNamespaceQuery: Query<DataEntity>,
        val queryByIds: Query<DataEntity>,
        val mutex: Mutex,
    )

    /**
     * JSON payload of a version record, read and written by setVersion.
     */
    @JsonClass(generateAdapter = true)
    data class VersionData(
        val version: String,
    )

    /**
     * Throws IllegalStateException when initialize has not run for the namespace, so each public
     * method fails before trying to lock.
     */
    private fun mutex(namespace: String): Mutex {
        val mutex = namespaceMap.get(namespace)?.mutex ?: error("namespace ${namespace} has not been initialized")
        return mutex
    }

    override fun initialize(
        namespace: String,
        version: String,
        callback: (suspend DataDaoInitializer.() -> Unit)?
    ) {
        // stays locked until the namespace has been initialized
        val mutex = Mutex(initiallyLocked = true)
        // The empty strings are placeholders that getEntity, contains and the other readers
        // replace through setParameter.
        val dataByNamespaceAndIdQuery = dataBox.query {
            this.equal(DataEntity_.namespace, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
            this.equal(DataEntity_.dataId, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
        }
        val dataByNamespaceQuery = dataBox.query {
            this.equal(DataEntity_.namespace, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
        }
        // Bound to an empty id array here; list swaps in the requested ids through setParameters.
        val queryByIds = dataBox.query {
            this.equal(DataEntity_.namespace, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
            this.`in`(DataEntity_.dataId, arrayOf<String>(), QueryBuilder.StringOrder.CASE_SENSITIVE)
        }
        // Registering before the launch lets callers find the locked mutex at once and wait on it
        // instead of failing in mutex().
        namespaceMap[namespace] = Namespace(
            dataByNamespaceAndIdQuery = dataByNamespaceAndIdQuery,
            dataByNamespaceQuery = dataByNamespaceQuery,
            queryByIds = queryByIds,
            mutex = mutex,
        )
        // Runs asynchronously, so initialize returns before the version check, truncation and
        // callback finish.
        applicationScope.launch {
            try {
                logger.debug("setting version of namespace {} to {}", namespace, version)
                // setVersion returns true when no version is stored or it differs, e.g. stored "1"
                // and requested "2"; an equal stored version leaves the existing data untouched.
                if (setVersion(namespace = namespace, version = version)) {
                    logger.debug("truncating namespace {}", namespace)
                    // The unlocked variant is required because this coroutine already owns the
                    // mutex by having created it locked; withLock here would suspend forever.
                    truncateUnlocked(namespace = namespace)
                    callback?.let { callback ->
                        try {
                            // The initializer's putAll writes without locking for the same reason
                            // as the truncation above.
                            object : DataDaoInitializer {

                                override fun putAll(datas: Map<String, Any>) {
                                    putAllUnlocked(datas = datas, namespace = namespace)
                                }
                            }.callback()
                        } catch (t: Throwable) {
                            // Failures are logged and swallowed so the unlock still runs.
                            logger.error("unable to initialize namespace {} with callback", namespace, t)
                            // The stored version is dropped so the namespace is loaded again on the
                            // next start.
                            versionMutex.withLock {
                                // Binds the same query and parameters as setVersion, so it removes
                                // the record that call just wrote.
                                versionQuery
                                    .setParameter(DataEntity_.namespace, NAMESPACE_VERSIONS)
                                    .setParameter(DataEntity_.dataId, namespace)
                                    .findUnique()?.let { dataBox.remove(it) }
                            }
                        }
                    }
                }
            } finally {
                // Runs whether setup succeeded, failed or was skipped because the versions
                // matched, releasing every caller waiting on the namespace.
                mutex.unlock()
            }
        }
    }

    /**
     * Overwrites the row matching namespace and id, or creates one; the value is serialized with
     * the static type Any rather than a caller-supplied type.
     */
    override suspend fun put(namespace: String, id: String, data: Any) {
        val mutex = mutex(namespace = namespace)
        mutex.withLock {
            var dataEntity = getEntity(namespace = namespace, id = id)
            if (dataEntity == null) {
                dataEntity = DataEntity().also { dataEntity ->
                    dataEntity.namespace = namespace
                    dataEntity.dataId = id
                }
            }
            dataEntity.data = jsonUtils.serialize(data, typeOf<Any>(), convertUTCToISOInStrings = false)
            dataEntity.timestamp = EloClock.currentTimeMillis()
            dataBox.put(dataEntity)
        }
    }

    /**
     * Takes the lock once for the whole map, so other calls on the namespace cannot interleave
     * between entries.
     */
    override suspend fun putAll(namespace: String, datas: Map<String, Any>) {
        val mutex = mutex(namespace = namespace)
        mutex.withLock {
            putAllUnlocked(datas = datas, namespace = namespace)
        }
    }

    /**
     * Same upsert as put for each entry; the caller must hold the namespace's mutex or own it, as
     * the initialize coroutine does.
     */
    private fun putAllUnlocked(datas: Map<String, Any>, namespace: String) {
        datas.forEach { (id, data) ->
            var dataEntity = getEntity(namespace = namespace, id = id)
            if (dataEntity == null) {
                dataEntity = DataEntity().also { dataEntity ->
                    dataEntity.namespace = namespace
                    dataEntity.dataId = id
                }
            }
            dataEntity.data = jsonUtils.serialize(data, typeOf<Any>(), convertUTCToISOInStrings = false)
            dataEntity.timestamp = EloClock.currentTimeMillis()
            dataBox.put(dataEntity)
        }
    }

    /**
     * Returns null when no row matches or when toData yields null for the stored JSON.
     */
    override suspend fun <T> get(namespace: String, id: String, type: KType): T? {
        val mutex = mutex(namespace = namespace)
        return mutex.withLock {
            return@withLock getEntity(namespace = namespace, id = id)?.toData(jsonUtils = jsonUtils, type = type)
        }
    }

    /**
     * Checks existence without deserializing the stored data.
     */
    override suspend fun contains(namespace: String, id: String): Boolean {
        val mutex = mutex(namespace = namespace)
        return mutex.withLock {
            val namespaceEntity = namespaceMap.get(namespace)!!
            val entity = namespaceEntity.dataByNamespaceAndIdQuery
                .setParameter(DataEntity_.namespace, namespace)
                .setParameter(DataEntity_.dataId, id)
                .findUnique()
            return@withLock entity != null
        }
    }

    /**
     * Ids with no row are absent from the result and rows whose data converts to null are dropped,
     * so the result can be shorter than ids.
     */
    override suspend fun <T> list(namespace: String, ids: Collection<String>, type: KType): List<T> {
        val mutex = mutex(namespace = namespace)
        return mutex.withLock {
            val namespaceEntity = namespaceMap.get(namespace)!!
            val dataEntities = namespaceEntity.queryByIds
                .setParameter(DataEntity_.namespace, namespace)
                .setParameters(DataEntity_.dataId, ids.toTypedArray<String>())
                .find()
            return@withLock dataEntities.mapNotNull { it.toData<T>(jsonUtils = jsonUtils, type = type) }
        }
    }

    /**
     * Rebinds the shared query, so it must run under the namespace's mutex; findUnique expects at
     * most one row per namespace and id.
     */
    private fun getEntity(namespace: String, id: String): DataEntity? {
        val namespaceEntity = namespaceMap.get(namespace)!!
        val entity = namespaceEntity.dataByNamespaceAndIdQuery
            .setParameter(DataEntity_.namespace, namespace)
            .setParameter(DataEntity_.dataId, id)
            .findUnique()
        return entity
    }

    /**
     * Returns false, leaving the row unchanged, when the row is missing or the callback returns
     * null; otherwise stores the callback's result serialized with the given type, unlike put,
     * which uses Any.
     */
    override suspend fun <T> update(namespace: String, id: String, type: KType, callback: (T?) -> T?): Boolean {
        val mutex = mutex(namespace = namespace)
        return mutex.withLock {
            val dataEntity = getEntity(namespace = namespace, id = id) ?: return@withLock false
            val data = dataEntity.toData<T>(jsonUtils = jsonUtils, type = type)
            val updatedData = callback(data) ?: return@withLock false
            dataEntity.data = jsonUtils.serialize(
                instance = updatedData,
                type = type,
            )
            dataEntity.timestamp = EloClock.currentTimeMillis()
            dataBox.put(dataEntity)
            return@withLock true
        }
    }

    /**
     * Reads every row of the namespace, dropping those that convert to null.
     */
    override suspend fun <T> all(namespace: String, type: KType): List<T> {
        val mutex = mutex(namespace = namespace)
        return mutex.withLock {
            val namespaceEntity = namespaceMap.get(namespace)!!
            val dataEntities = namespaceEntity.dataByNamespaceQuery
                .setParameter(DataEntity_.namespace, namespace)
                .find()
            return@withLock dataEntities.mapNotNull { it.toData<T>(jsonUtils = jsonUtils, type = type) }
        }
    }

    /**
     * Removes by the entity's ObjectBox id; a missing row is a no-op.
     */
    override suspend fun remove(namespace: String, id: String) {
        val mutex = mutex(namespace = namespace)
        mutex.withLock {
            val entity = getEntity(namespace = namespace, id = id) ?: return@withLock
            dataBox.remove(entity.id)
        }
    }

    /**
     * Ids with no row are skipped, and all removals happen under one acquisition of the lock.
     */
    override suspend fun removeAll(namespace: String, ids: Collection<String>) {
        val mutex = mutex(namespace = namespace)
        mutex.withLock {
            ids.forEach { id ->
                val entity = getEntity(namespace = namespace, id = id) ?: return@forEach
                dataBox.remove(entity.id)
            }
        }
    }

    override suspend fun truncate(namespace: String) {
        val mutex = mutex(namespace = namespace)
        mutex.withLock {
            truncateUnlocked(namespace = namespace)
        }
    }

    /**
     * Collects the ObjectBox ids of every row in the namespace and removes them in one call;
     * version records sit in their own namespace and are not touched.
     */
    private fun truncateUnlocked(namespace: String) {
        val namespaceEntity = namespaceMap.get(namespace)!!
        val entities = namespaceEntity.dataByNamespaceQuery
            .setParameter(DataEntity_.namespace, namespace)
            .find()
        val ids = entities.map { it.id }
        dataBox.removeByIds(ids)
    }

    /**
     * Returns true after storing the new version when it differs from the stored one; a missing
     * record, or JSON that deserializes to null, counts as different, e.g. no record and version
     * "3" writes a record holding "3" and returns true.
     */
    private suspend fun setVersion(namespace: String, version: String): Boolean {
        return versionMutex.withLock {
            val versionEntity = versionQuery
                .setParameter(DataEntity_.namespace, NAMESPACE_VERSIONS)
                .setParameter(DataEntity_.dataId, namespace)
                .findUnique()
            val currentVersion = versionEntity?.let { versionEntity ->
                jsonUtils.deserialize<VersionData?>(
                    json = versionEntity.data,
                    type = typeOf<VersionData>(),
                )?.version
            }
            if (currentVersion == version) {
                return@withLock false
            }
            // Reuses the existing record when present, so each namespace keeps a single version
            // row.
            val dataEntity = versionEntity ?: DataEntity().also { dataEntity ->
                dataEntity.namespace = NAMESPACE_VERSIONS
                dataEntity.dataId = namespace
            }
            dataEntity.data = jsonUtils.serialize(
                VersionData(version = version),
                typeOf<VersionData>(),
                convertUTCToISOInStrings = false,
            )
            dataBox.put(dataEntity)
            return@withLock true
        }
    }
}
