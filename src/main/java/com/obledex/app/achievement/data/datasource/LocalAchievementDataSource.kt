/*
 * Caches achievement entities in an ObjectBox store and keeps a second box of records: markers for
 * fetched name/origin selectors, a meta record holding the data version, and a sync record
 * counting holders of a sync id. Every suspend method waits on a mutex that starts locked, so
 * initialize() must run once before any of them can proceed. Writes replace entities by domainId
 * and mark selectors as fetched. Reads return null unless every selector has a marker, and they
 * truncate the store when the sync record carries another instance's id.
 */
package com.obledex.app.achievement.data.datasource

import com.obledex.app.achievement.data.entities.AchievementEntity
import com.obledex.app.achievement.data.entities.AchievementEntity_
import com.obledex.app.achievement.data.entities.AchievementQueryEntity
import com.obledex.app.achievement.data.entities.AchievementQueryEntity_
import com.obledex.app.core.business.achievement.AchievementSelector
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.NanoIdUtils
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.kotlin.boxFor
import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LocalAchievementDataSource(boxStore: BoxStore) {

    private companion object {
        /**
         * Kept in the count field of the meta record; initialize() truncates when the stored value
         * differs.
         */
        const val DataVersion = 2
        /**
         * Reserved names for the meta and sync records, which share the query box with selector
         * markers.
         */
        const val MetaName = "<meta>"
        const val SyncName = "<sync>"
    }

    private val logger = EloLogger()
    private val achievementBox: Box<AchievementEntity> = boxStore.boxFor()
    private val queryBox: Box<AchievementQueryEntity> = boxStore.boxFor()
    /**
     * Random per instance; query() treats a sync record holding any other id as out of sync.
     */
    private val syncId = NanoIdUtils.randomNanoId(size = 10)

    /**
     * Queries are built once with placeholder values, and each use sets the real parameter before
     * running.
     */
    private val queryByName = achievementBox.query {
        equal(AchievementEntity_.name, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
    }
    private val queryByOrigin = achievementBox.query {
        equal(AchievementEntity_.origin, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
    }
    private val queryByNameAndOrigin = achievementBox.query {
        equal(AchievementEntity_.name, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
        equal(AchievementEntity_.origin, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
    }
    private val queryByDomainId = achievementBox.query {
        equal(AchievementEntity_.domainId, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
    }
    private val queryByDomainIds = achievementBox.query {
        `in`(AchievementEntity_.domainId, emptyArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
    }
    private val queryQueryByName = queryBox.query {
        equal(AchievementQueryEntity_.name, "", QueryBuilder.StringOrder.CASE_SENSITIVE)
    }

    // locked until initialize() has run
    private val mutex = Mutex(locked = true)

    /**
     * Markers are keyed as "$name:$origin", so a null part becomes the literal text "null", e.g.
     * name "a" with no origin gives "a:null".
     */
    private fun findQuery(name: String?, origin: String?): AchievementQueryEntity? =
        queryQueryByName.setParameter(AchievementQueryEntity_.name, "$name:$origin")
            .findUnique()

    private fun findSync(): AchievementQueryEntity? =
        queryQueryByName.setParameter(AchievementQueryEntity_.name, SyncName)
            .findUnique()

    // --
    // Maintenance

    fun initialize() {
        // A missing meta record yields a null count, which never equals DataVersion, so a new
        // store is truncated as well. Calling this a second time fails, because Mutex.unlock
        // throws when the mutex is not locked.
        if (queryQueryByName.setParameter(AchievementQueryEntity_.name, MetaName)
                .findUnique()?.count != DataVersion
        ) {
            logger.debug { "initialize: truncating DB due to data version change" }
            truncate()
        }
        // note: mutex is not being locked, released instead
        mutex.unlock()
    }

    private fun updateMeta() {
        queryBox.put(AchievementQueryEntity(
            name = MetaName,
            count = DataVersion))
    }

    // --
    // Update

    suspend fun put(selectors: List<AchievementSelector>, achievements: Collection<AchievementEntity>) =
        mutex.withLock {
            // remove any users cached achievements from the db
            if (achievements.isNotEmpty()) {
                // Existing rows with the same domainIds are removed first, so re-putting an entity
                // replaces it instead of adding a second row; queryByDomainId relies on this for
                // findUnique.
                queryByDomainIds.setParameter(
                    AchievementEntity_.domainId,
                    achievements.map { it.domainId }.toTypedArray())
                    .remove()
                achievementBox.put(achievements)
            }

            // Only ByUser selectors get a marker; other selector types are ignored here and in
            // query().
            selectors.filterIsInstance<AchievementSelector.ByUser>()
                .forEach { selector ->
                    with (selector) {
                        // No marker is written for this case, so a later query for it finds no
                        // "null:null" marker and returns null.
                        if (name == null && origin == null) {
                            return@forEach
                        }
                        // mark the data returned as fetched
                        (findQuery(name, origin)
                                ?.copy(timestamp = EloClock.currentTimeMillis())
                            ?: AchievementQueryEntity(name = "${name}:${origin}"))
                            .also {
                                // An existing marker is rewritten with a fresh timestamp;
                                // otherwise a new one is created from constructor defaults.
                                queryBox.put(it)
                            }
                    }
                }
        }

    /**
     * Replaces entities like the other put but marks no selector, so query() still reports a miss
     * for selectors not marked elsewhere.
     */
    suspend fun put(achievements: Collection<AchievementEntity>) =
        mutex.withLock {
            if (achievements.isNotEmpty()) {
                logger.debug { "put: ${achievements.joinToString { "${it.name}[${it.origin}]" }}" }
                queryByDomainIds.setParameter(
                    AchievementEntity_.domainId,
                    achievements.map { it.domainId }.toTypedArray())
                    .remove()
                achievementBox.put(achievements)
            }
        }

    // --
    // Query

    suspend fun queryByDomainId(domainId: String): AchievementEntity? =
        mutex.withLock {
            queryByDomainId
                .setParameter(AchievementEntity_.domainId, domainId)
                .findUnique()
        }

    private fun queryByName(name: String): List<AchievementEntity> =
        queryByName
            .setParameter(AchievementEntity_.name, name)
            .find()

    private fun queryByOrigin(origin: String): List<AchievementEntity> =
        queryByOrigin
            .setParameter(AchievementEntity_.origin, origin)
            .find()

    private fun queryByNameAndOrigin(name: String, origin: String): List<AchievementEntity> =
        queryByNameAndOrigin
            .setParameter(AchievementEntity_.name, name)
            .setParameter(AchievementEntity_.origin, origin)
            .find()

    /**
     * Null means this selector was never fetched (a cache miss); an empty list means it was
     * fetched but matched no rows.
     */
    private fun query(name: String?, origin: String?): List<AchievementEntity>? =
        if (findQuery(name, origin) != null) {
            when {
                name != null && origin != null -> queryByNameAndOrigin(name, origin)
                name != null -> queryByName(name)
                origin != null -> queryByOrigin(origin)
                else -> throw NotImplementedError()
            }
        } else {
            null
        }

    suspend fun query(selectors: List<AchievementSelector>): List<AchievementEntity>? =
        mutex.withLock {
            // A sync record from another instance wipes the cache and reports a miss.
            findSync()?.also {
                if (it.syncId != syncId) {
                    logger.debug { "truncating local DB because out of sync" }
                    truncate()
                    return@withLock null
                }
            }

            // A lone selector that is not ByUser gives null. With several, any unfetched ByUser
            // selector makes the whole result null. An empty list reaches the else branch and
            // returns an empty list.
            if (selectors.size == 1) {
                selectors.first()
                    .let { it as? AchievementSelector.ByUser }
                    ?.let { query(it.name, it.origin) }
            } else {
                selectors.filterIsInstance<AchievementSelector.ByUser>()
                    .map {
                        query(it.name, it.origin) ?: return@withLock null
                    }
                    .flatten()
            }
        }

    // --
    // Other data source internals

    fun truncate() =
        logger.debug { "truncate" }.run {
            // Runs without the mutex. It rewrites the meta record so the next initialize() does
            // not truncate again.
            queryBox.removeAll()
            achievementBox.removeAll()
            updateMeta()
        }

    suspend fun acquireSync(): String =
        mutex.withLock {
            // Another instance's record is left untouched and this instance's id is still
            // returned. A matching record gets its count raised by one, and if there is no record,
            // one is created with count 1.
            val syncRecord = findSync()
                ?.also { record ->
                    if (record.syncId != syncId) {
                        return@withLock syncId
                    }
                }
                ?.let { record ->
                    record.copy(
                        count = record.count + 1,
                        timestamp = EloClock.currentTimeMillis()
                    )
                }
                ?: AchievementQueryEntity(
                    name = SyncName,
                    syncId = syncId,
                    count = 1)
            logger.debug { "acquireSync: $syncId -> ${syncRecord.count}" }
            queryBox.put(syncRecord)
            syncId
        }

    /**
     * Only the holder of the stored id can decrement. For example, a count of 1 drops to 0 and the
     * record is deleted, so the next acquireSync creates a fresh one.
     */
    suspend fun releaseSync(syncId: String) {
        mutex.withLock {
            findSync()?.also { record ->
                if (record.syncId == syncId) {
                    with (
                        record.copy(
                            count = record.count - 1,
                            timestamp = EloClock.currentTimeMillis())
                    ) {
                        logger.debug {
                            "releaseSync: $syncId -> ${this@with.count}"
                        }
                        if (this.count > 0) {
                            queryBox.put(this)
                        } else {
                            queryBox.remove(this.id)
                        }
                    }
                }
            }
        }
    }
}
