/*
 * Serves a hearts count from an in-memory cache and fetches a new value from the remote source
 * once the cached one is two hours old. Two collectors are started at construction and share state
 * with getCount through one mutex. Any product event clears the cache, and each config emission
 * recomputes the enabled flag from the "feature_configuration" JSON. While the flag is disabled,
 * getCount returns 0 and never calls the remote source.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.data.datasource.remote.RemoteHeartsDataSource
import com.obledex.app.billing.domain.repository.HeartsRepository
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import kotlin.time.Duration.Companion.hours
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultHeartsRepository(
    private val remoteHeartsDataSource: RemoteHeartsDataSource,
    private val productRepository: ProductRepository,
    private val configManager: ConfigManager,
    private val jsonUtils: JsonUtils,
) : HeartsRepository {

    //#region Properties
    private val mutex: Mutex = Mutex()
    /**
     * A timestamp of 0 makes the next getCount refetch, because now minus 0 is far beyond two
     * hours; the reset below relies on this.
     */
    private var lastFetchedValue: LastFetchedValue = LastFetchedValue(0, 0)
    private var enabled: Boolean = true
    private val coroutineScope: DisposableCoroutineScope = DisposableCoroutineScope()
    private val logger: Logger = EloLogger()

    //#endregion
    
    //#region Functions
    init {
        // Any product event invalidates the cached count
        productRepository.events.onEach {
            // getCount holds this lock during the remote call, so a reset waits until any
            // in-flight fetch has stored its result and then discards it.
            mutex.withLock {
                logger.debug { "resetting last fetched value" }
                lastFetchedValue = LastFetchedValue(0, 0)
            }
        }.launchIn(coroutineScope)

        configManager.config.filterNotNull()
            .onEachLatest { config ->
                val featureConfiguration = jsonUtils
                    .runCatching {
                        // A missing, blank or unparsable value yields null, which leaves the
                        // feature enabled.
                        configManager
                            .getString("feature_configuration", "")
                            ?.ifBlank { null }
                            ?.let { deserialize<Map<String, Any?>>(it) }
                    }
                    .onFailure { logger.warn(it) { "unable to deserialize 'feature_configuration'" } }
                    .getOrNull()
                mutex.withLock {
                    // The feature stays enabled unless the flag is explicitly a Boolean false
                    enabled = featureConfiguration
                        ?.get("heartsCount")
                        ?.let { it as? Boolean }
                        ?: true
                    logger.debug { "feature is ${if (enabled) "enabled" else "disabled"}" }
                }
            }
            .launchIn(coroutineScope)

   }

    /**
     * Holding the lock across the remote call makes concurrent callers wait and reuse a single
     * fetch. For example, after a fetch at t=0, a call at 1h59m returns the cached count and a
     * call at 2h fetches again. If the remote call throws, the cache is left unchanged.
     */
    override suspend fun getCount(): Int = mutex.withLock {
        if (!enabled) return 0
        val now = EloClock.currentTimeMillis()
        val duration = (now - lastFetchedValue.timestamp).toDuration(DurationUnit.MILLISECONDS)
        // Refetch from the remote source once the cached value is at least two hours old
        val count = if (duration >= 2.hours) {
            remoteHeartsDataSource
                .getCount()
                .also { lastFetchedValue = LastFetchedValue(it, now) }
        } else {
            lastFetchedValue.count
        }
        count
    }
    //#endregion

    private data class LastFetchedValue(
        val count: Int,
        val timestamp: Long,
    )
}
