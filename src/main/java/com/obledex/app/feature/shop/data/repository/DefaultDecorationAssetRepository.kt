/*
 * Serves decoration assets by joining the remote list with unlock dates stored locally, and keeps
 * results in an aging LRU cache. getDecorationAssets builds and caches the full list under a
 * mutex. getDecorationAsset first looks for a single cached asset, then falls back to that list.
 * decorationAssetUnlocked saves the unlock date, then updates any cached copies so readers see it
 * without refetching.
 */
package com.obledex.app.feature.shop.data.repository

import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.get
import com.obledex.app.core.utils.AgingLruCache
import com.obledex.app.feature.shop.data.entities.asDecorationAsset
import com.obledex.app.feature.shop.data.remote.RemoteDecorationAssetDataSource
import com.obledex.app.feature.shop.domain.models.DecorationAsset
import com.obledex.app.feature.shop.domain.repository.DecorationAssetRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.threeten.bp.ZonedDateTime
import kotlin.time.Duration.Companion.hours

class DefaultDecorationAssetRepository(
    private val remoteDataSource: RemoteDecorationAssetDataSource,
) : DecorationAssetRepository {
    /**
     * Wraps the list so it can share the Any-typed cache with single assets, and a type check can
     * tell the two apart.
     */
    private class DecorationAssetList(
        val values: List<DecorationAsset>,
    )

    // Holds single assets by identifier and the full list under listCacheKey
    private val cache = AgingLruCache<String, Any>(20, 4.hours)

    private val listCacheKey = "__all__"

    private val mutex = Mutex()

    private val dataDao = ObjectBoxDao("decoration_assets")

    private val coroutineScope = DisposableCoroutineScope()

    init {
        coroutineScope.launch {
            dataDao.initialize(DataVersion)
        }
    }

    override suspend fun getDecorationAssets(): List<DecorationAsset> {
        // On a cache miss, concurrent callers wait on the mutex, so the remote fetch runs once
        // rather than once per caller.
        val cached = mutex.withLock {
            cache.get(listCacheKey) ?: run {
                val assets = remoteDataSource.getAll()
                    .mapNotNull { asset ->
                        val meta = dataDao.get<DecorationAssetMeta>(asset.identifier, false)
                        // mapNotNull drops assets for which asDecorationAsset returns null; an
                        // asset with no stored meta gets a null unlock date.
                        asset.asDecorationAsset(meta?.unlockDate)
                    }
                DecorationAssetList(assets).also {
                    cache.put(listCacheKey, it)
                }
            }
        }
        // A value of any other type under the list key yields an empty list.
        return (cached as? DecorationAssetList)?.values ?: emptyList()
    }

    override suspend fun getDecorationAsset(identifier: String): DecorationAsset? {
        (cache.get(identifier) as? DecorationAsset)?.let { return it }
        // On a miss, scans the full list and caches the match so later lookups skip the scan.
        return getDecorationAssets()
            .find { asset ->
                asset.identifier == identifier
            }?.also { asset ->
                cache.put(identifier, asset)
            }
    }

    /**
     * Shares the list-building mutex, so an unlock that arrives during a fetch waits and then
     * patches the freshly cached list.
     */
    override suspend fun decorationAssetUnlocked(identifier: String, unlockDate: ZonedDateTime): Unit = mutex.withLock {
        val meta = DecorationAssetMeta(identifier, unlockDate)
        dataDao.put(identifier, meta)
        (cache.get(identifier) as? DecorationAsset)?.let { asset ->
            cache.put(identifier, asset.copy(unlockDate = unlockDate))
        }
        (cache.get(listCacheKey) as? DecorationAssetList)?.let { list ->
            cache.put(
                listCacheKey,
                DecorationAssetList(
                    values = list.values.map { asset ->
                        if (asset.identifier == identifier) {
                            asset.copy(unlockDate = unlockDate)
                        } else {
                            asset
                        }
                    },
                ),
            )
        }
    }

    private companion object {
        const val DataVersion = 1
    }
}
