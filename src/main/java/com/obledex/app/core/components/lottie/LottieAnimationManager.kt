/*
 * Loads Lottie animations, each pairing a parsed description with raw animation JSON, from a
 * remote index, from bundled assets, or from a zipped asset package unpacked into the cache
 * directory. Remote loads for the default index go through a Store: its fetcher calls loadInternal
 * and its source of truth is an ObjectBoxDao, so repeat requests are answered from persisted data.
 * Other index URLs bypass the Store. Both remote paths resolve the index through loadIndex, which
 * keeps parsed indexes per URL on top of an OkHttp disk cache. Asset loads are serialized by a
 * mutex and kept in a small LRU cache.
 */
package com.obledex.app.core.components.lottie

import android.content.Context
import androidx.collection.LruCache
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.components.lottie.model.LottieAnimationDescription
import com.obledex.app.core.components.lottie.model.LottieAnimationIndex
import com.obledex.app.core.components.lottie.model.LottieAnimationPackage
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.get
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.IOUtils
import com.obledex.app.core.utils.await
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.sync.Mutex
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse

class LottieAnimationManager(
    private val context: Context,
    private val jsonUtils: JsonUtils,
    private val coroutineScope: ApplicationScope,
    okHttpClient: OkHttpClient
) {

    private val logger = EloLogger()
    /**
     * Holds at most five asset animations, keyed by "description:json" file names; only
     * loadFromAssets touches it, and only while holding the mutex.
     */
    private val cache = LruCache<String, LottieAnimation>(5)
    private val mutex = Mutex()
    private val okHttpCache = Cache(File(context.cacheDir, "lottie_animations"), 20L * 1024 * 1024) // 20 MiB
    /**
     * newBuilder keeps the injected client's settings and attaches only this disk cache, leaving
     * the caller's client unchanged; index and animation requests both use this derived client.
     */
    private val okHttpClient = okHttpClient.newBuilder()
        .cache(okHttpCache)
        .build()

    private val indexUrl = "${Companion.URL}/lottie_animations.json"

    /**
     * Parsed indexes per URL; entries are never removed here, so a successfully parsed index is
     * reused for the manager's lifetime.
     */
    private val indexMap = ConcurrentHashMap<String, LottieAnimationIndex>()
    private val dataDao = ObjectBoxDao("lottie_animations", 1000)
    private val store: Store<String, LottieAnimation> = StoreBuilder
        .from(
            fetcher = Fetcher.of { key: String ->
                logger.debug { "fetch: $key" }
                // loadInternal returns null for an unknown name or a failed download; throwing
                // turns that into a Store error response instead of writing anything to the source
                // of truth.
                loadInternal(key, indexUrl)
                    ?: throw Exception("unable to load lottie animation $key")
            },
            sourceOfTruth = SourceOfTruth.of(
                nonFlowReader = { key: String -> dataDao.get<LottieAnimation>(key) },
                writer = { key: String, value: LottieAnimation -> dataDao.put(key, value) },
                delete = { key: String -> dataDao.remove(key) },
                deleteAll = { dataDao.removeAll() }
            )
        )
        .build()


    init {
        // DAO setup and the index prefetch run on IO so construction does not block; a failed
        // prefetch stores nothing in indexMap, so the next loadIndex call downloads again.
        coroutineScope.launch(Dispatchers.IO) {
            dataDao.initialize(DATA_VERSION)
            try {
                loadIndex(indexUrl)
            } catch (t: Throwable) {
                if (t !is CancellationException) {
                    logger.error(t) { "unable to load index" }
                }
            }
        }
    }

    private suspend fun loadIndex(url: String): LottieAnimationIndex {
        indexMap[url]?.also { return it }

        val request = Request.Builder()
            .url(url)
            .build()

        return okHttpClient
            .newCall(request)
            .await()
            .use { response ->
                logger.debug { "loadIndex: successful=${response.isSuccessful}, cacheResponse=${response.cacheResponse}" }

                // A non-success status or a missing body becomes an IOException, while
                // deserialization errors propagate unchanged to the caller.
                val indexData = response
                    .takeIf { it.isSuccessful }
                    ?.body
                    ?.byteStream()
                    ?.use { jsonUtils.deserialize<LottieAnimationIndex>(it) }
                    ?: throw IOException("unable to load index")

                // Only a successfully parsed index is memoized.
                indexData.also { indexMap[url] = it }
            }
    }

    /**
     * Any failure, cancellation included, yields null; only non-cancellation errors are logged.
     */
    suspend fun index(indexUrl: String = this.indexUrl): LottieAnimationIndex? =
        try {
            loadIndex(indexUrl)
        } catch (t: Throwable) {
            if (t !is CancellationException) {
                logger.error(t) { "unable to load index from $indexUrl" }
            }
            null
        }

    suspend fun load(name: String, indexUrl: String = this.indexUrl): LottieAnimation? {
        // A custom index URL skips the Store and its persistence, so each call fetches again,
        // softened only by indexMap and the HTTP cache.
        if (indexUrl != this.indexUrl) {
            return loadInternal(name, indexUrl)
        }

        // cached with refresh = false serves persisted data when present and fetches otherwise;
        // Loading emissions are dropped so the first data or error response decides the result,
        // and an error becomes null through dataOrNull.
        val storeResponse = store
            .stream(StoreReadRequest.cached(name, refresh = false))
            .filterNot { it is StoreReadResponse.Loading }
            .firstOrNull()
            ?.dataOrNull()

        return storeResponse
    }

    private suspend fun loadInternal(name: String, indexUrl: String): LottieAnimation? {
        logger.debug { "loadInternal: name=$name, indexUrl=$indexUrl" }

        val index = loadIndex(indexUrl)
        // A name missing from the index returns null before any animation request is made.
        val animationDescription =
            index.animations.find { it.name == name } ?: return null

        // The animation URL always comes from the companion base URL rather than from indexUrl, so
        // a custom index only decides which names exist and what their descriptions are.
        val animationUrl = "${Companion.URL}/animations/$name.json"
        val animationJson = withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(animationUrl)
                .build()

            try {
                okHttpClient
                    .newCall(request)
                    .await()
                    .use { response ->
                        when {
                            response.isSuccessful -> {
                                logger.debug { "loadInternal: name=$name, indexUrl=$indexUrl -> cacheResponse=${response.cacheResponse}" }
                            }

                            else ->
                                logger.error { "unable to download json from $animationUrl - ${response.message} (${response.code})" }
                        }

                        // The body is read inside use, before the response is closed.
                        response.takeIf { it.isSuccessful }?.body?.string()
                    }
            } catch (t: Throwable) {
                if (t !is CancellationException) {
                    logger.error(t) { "unable to load $name from index $indexUrl" }
                }
                null
            }
        } ?: return null

        return LottieAnimation(name, animationDescription, animationJson)
    }

    /**
     * Files a.json and b.json give the cache key "a.json:b.json".
     */
    suspend fun loadFromAssets(descriptionFileName: String, jsonFileName: String): LottieAnimation? {
        // The lock is held across the asset reads, so a second caller with the same key waits and
        // then finds the first caller's result in the cache.
        mutex.lock()
        try {
            val key = "$descriptionFileName:$jsonFileName"
            // Returning here still passes through finally, so the lock is released.
            cache.get(key)?.also { return it }

            return try {
                loadFromAssetsInternal(descriptionFileName, jsonFileName).also {
                    cache.put(key, it)
                }
            } catch (t: Throwable) {
                if (t !is CancellationException) {
                    logger.error(t) { "unable to load animation from assets" }
                }

                // Failures are not cached, so the next call tries the assets again.
                null
            }
        } finally {
            mutex.unlock()
        }
    }

    private suspend fun loadFromAssetsInternal(
        descriptionFileName: String,
        jsonFileName: String
    ) = withContext(Dispatchers.IO) {
        val description = context.assets.open(descriptionFileName).use { inputStream ->
            jsonUtils.deserialize<LottieAnimationDescription>(inputStream)
        }
        val json = context.assets.open(jsonFileName).use { inputStream ->
            IOUtils.readInputStreamToString(inputStream, Charsets.UTF_8)
        }

        // Asset animations carry no name, unlike remote ones.
        LottieAnimation(null, description, json)
    }

    suspend fun loadHarryAnimationPackage(): LottieAnimationPackage {
        return loadPackageFromAssets("harry_animations/archive.zip", "configuration.json")
    }

    private suspend fun loadPackageFromAssets(
        url: String,
        indexFileName: String = "lottie_animations.json"
    ) = withContext(Dispatchers.IO) {
        // The directory name comes from the asset path's hashCode, so each archive unpacks into
        // its own directory that persists across calls.
        val dirName = "lottie_animation_package_${url.hashCode()}"
        val outputDir = File(context.cacheDir, dirName)
        val index = File(outputDir, indexFileName)
        // A non-empty index file is taken to mean extraction already happened, so the archive is
        // unzipped only on first use or after the index is lost.
        if (!index.exists() || index.length() == 0L) {
            context.assets.open(url).use { inputStream ->
                IOUtils.unzip(inputStream, outputDir)
            }
        }

        // If the archive does not contain the index file, opening it throws to the caller, since
        // nothing here catches it.
        val indexData = FileInputStream(index).use { inputStream ->
            jsonUtils.deserialize<LottieAnimationIndex>(inputStream)
        }

        LottieAnimationPackage(outputDir, indexData)
    }

    companion object {
        private const val URL = "https://assets.example/lottie"
        private const val DATA_VERSION = 1
    }
}
