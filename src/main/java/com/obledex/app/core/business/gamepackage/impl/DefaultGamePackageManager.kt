/*
 * Serves game package data: catalogue entries, raw game.json text, parsed package.json, built
 * GamePackage objects and downloaded package files. Each lookup first resolves a requested or
 * latest version against a catalogue index fetched over HTTP. It then checks an in-memory LRU
 * cache, then the dataDao store, and only then the network, writing fresh results back with a
 * seven-day TTL. The index and its metadata are guarded by a mutex that starts locked and is
 * released only after init has read the stored metadata, so every index access waits for that
 * load. A background color is taken from the declared value or, failing that, from the top-left
 * pixel of a downloaded background image.
 */
package com.obledex.app.core.business.gamepackage.impl

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.collection.LruCache
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.GamePackageProperties
import com.obledex.app.core.business.gamepackage.MissingGamePackageException
import com.obledex.app.core.business.gamepackage.api.GameJson
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.gamepackage.api.GamePackageSelector
import com.obledex.app.core.business.gamepackage.api.GamePackageVersion
import com.obledex.app.core.business.gamepackage.api.IndexGamePackage
import com.obledex.app.core.business.gamepackage.api.PackageJson
import com.obledex.app.core.business.gamepackage.api.url
import com.obledex.app.core.business.gamepackage.toGamePackage
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.get
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.JsonUtilsConverterFactory
import com.obledex.app.core.utils.download
import com.obledex.app.core.utils.downloadAsString
import com.obledex.app.core.utils.retrofitBaseUrl
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import retrofit2.Retrofit

internal class DefaultGamePackageManager(
    urls: EloUrls,
    private val properties: GamePackageProperties,
    okHttpClient: OkHttpClient,
    private val jsonUtils: JsonUtils,
    private val context: Context,
    isLiveApp: Boolean,
) : GamePackageManager, KoinComponent {
    private val logger = EloLogger()
    override val baseUrl = urls.packageServiceUrl.retrofitBaseUrl
    /**
     * A 20 MiB (20 * 1024 * 1024 = 20,971,520 bytes) HTTP cache under cacheDir/games is attached
     * to a client derived from the injected one. Both Retrofit calls and direct downloads go
     * through this cached client.
     */
    private val cache = Cache(File(context.cacheDir, "games"), 20L * 1024 * 1024)
    private val okHttpClient = okHttpClient
        .newBuilder()
        .cache(cache)
        .build()
    /**
     * Live builds read the live catalogue file and all other builds read the dev one.
     */
    private val indexPath = if (isLiveApp) "games-live.json" else "games-dev.json"
    private val dataDao = ObjectBoxDao("game-package")

    /**
     * Resolved through Koin at construction time, because the init block below launches work on
     * this scope straight away.
     */
    private val applicationScope: ApplicationScope = get()

    // Stays locked until the stored meta data has been loaded
    private val indexMutex = Mutex(true)
    /**
     * gamePackageCache is keyed by gamePackageKey (game, version). latestVersionCache is keyed by
     * gameId alone and holds the version that a null version request resolves to.
     */
    private val gamePackageCache = LruCache<String, GamePackage>(100)
    private val latestVersionCache = LruCache<String, IndexGamePackage.Version>(200)
    /**
     * 7 days is 604,800,000 ms. It is passed as the expiry for every versioned entry written to
     * dataDao.
     */
    private val ttl = 7.days.inWholeMilliseconds

    /**
     * Both fields are read and written inside indexMutex, except the first metaData assignment,
     * which happens in init before the mutex is unlocked.
     */
    private var metaData: MetaData? = null
    private var index: GamePackageVersionsIndex? = null

    /**
     * Retrofit uses the caching client and decodes responses with JsonUtils, so catalogue
     * responses share the same HTTP cache.
     */
    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(JsonUtilsConverterFactory(jsonUtils))
        .build()
        .create(PackageService::class.java)

    private val downloads = GamePackageDownloadManager(jsonUtils, service)

    init {
        // Only metaData is restored here and index stays null, so the first useIndex call always
        // fetches the catalogue. Unlocking after the read makes every useIndex caller wait until
        // the store is initialized.
        applicationScope.launch {
            dataDao.initialize(DATA_VERSION)
            metaData = dataDao.get<MetaData?>(META_DATA_KEY)
            indexMutex.unlock()
        }
        applicationScope.launch(Dispatchers.IO) {
            // Runs in parallel with the metadata load on the IO dispatcher, over the same
            // directory that loadPackage downloads into.
            GamePackagesCleanup().invoke(File(context.filesDir, "games"))
        }
    }

    /**
     * A null version is answered from latestVersionCache without taking the mutex, so a cached
     * latest entry is returned even when the index is stale. It is replaced only when useIndex
     * next rebuilds the catalogue or a miss here repopulates it.
     */
    private suspend fun effectiveVersion(gameId: String, version: String?): IndexGamePackage.Version? {
        if (version == null) {
            val latest = latestVersionCache[gameId]
            if (latest != null) {
                return latest
            }
        }
        return useIndex(Locale.getDefault()) {
            effectiveVersion(it, gameId, version)
                ?.also { v ->
                    if (version == null) {
                        latestVersionCache.put(gameId, v)
                    }
                }
        }
    }

    /**
     * Pure lookup with no I/O. An unknown gameId gives null, a null version gives the catalogue's
     * latest, and an explicit version is passed on to that game's GamePackageVersions.
     */
    internal fun effectiveVersion(index: GamePackageVersionsIndex, gameId: String, version: String?): IndexGamePackage.Version? {
        val indexCategory = index.index[gameId] ?: return null
        return if (version == null) {
            indexCategory.latest
        } else {
            indexCategory.effectiveVersion(version)
        }
    }

    /**
     * Clearing index forces the next useIndex call to refetch. latestVersionCache,
     * gamePackageCache and the stored entries are left as they are.
     */
    override suspend fun forceUpdate() {
        indexMutex.withLock {
            metaData = null
            index = null
        }
    }

    private suspend fun <R> useIndex(locale: Locale, block: suspend (GamePackageVersionsIndex) -> R): R {
        return indexMutex.withLock {
            val now = EloClock.currentTimeMillis()
            // Reload the index once it is older than an hour or the language has changed
            val update = now - (metaData?.timestamp ?: 0L) > 60L * 60L * 1000L ||
                    locale.language != metaData?.language ||
                    index == null
            if (update) {
                logger.debug { "updating game package index" }
                val newIndex = HashMap<String, GamePackageVersions>()
                // The catalogue request runs while the lock is held, so all other index users wait
                // for it. If the request throws, withLock releases the mutex and the old state
                // stays unchanged.
                val newGames = service.catalogue(indexPath)
                    .map {
                        // Only version and sizes of the latest entry are kept for the index.
                        val latest = IndexGamePackage.Version(
                            version = it.latest.version,
                            sizes = it.latest.sizes,
                        )
                        latestVersionCache.put(it.id, latest)
                        newIndex[it.id] = GamePackageVersions(
                            gameId = it.id,
                            versions = it.versions,
                            latest = latest,
                        )
                        // Each catalogue entry is turned into a GamePackage for its latest
                        // version. Building one may download a background image when no color is
                        // declared.
                        it.toGamePackage(
                            locale = locale,
                            gameVersion = it.latest.version,
                            baseUrl = baseUrl,
                            backgroundColor = backgroundColor(it.id, it.latest.version, it.latest.description.backgroundColor, baseUrl),
                        )
                    }
                // If two entries produce the same id and version key, associateBy keeps the last
                // one.
                val newGamesMap = newGames
                    .associateBy {
                        gamePackageKey(it.id, it.version)
                    }
                newGamesMap
                    .forEach {
                        gamePackageCache.put(it.key, it.value)
                    }
                // Packages and the index are stored with the TTL, while the metadata is stored
                // without one.
                dataDao.putAll(newGamesMap, ttl)
                val newMetaData = MetaData(
                    timestamp = now,
                    language = locale.language,
                )
                dataDao.put(META_DATA_KEY, newMetaData)
                metaData = newMetaData
                val versionsIndex = GamePackageVersionsIndex(index = newIndex)
                dataDao.put(INDEX_KEY, versionsIndex, ttl)
                index = versionsIndex
            }
            // The index is non-null here because it was either present already or assigned just
            // above.
            block(index!!)
        }
    }

    override suspend fun catalogue(locale: Locale): List<GamePackage> {
        // The locale only decides whether the index is refreshed. gamePackage is called without a
        // version or locale, so its defaults apply, and games whose package cannot be built are
        // dropped.
        val index = useIndex(locale) { it }
        return index.index.mapNotNull { (gameId, _) ->
            gamePackage(gameId)
        }
    }

    /**
     * Cancellation is rethrown; every other failure is logged and becomes null.
     */
    override suspend fun plainGameJson(gameId: String, version: String?): String? = try {
        // Any failure in version resolution, the store or the download surfaces here.
        plainGameJson2(gameId, version)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        logger.error("unable to load plain game json for {}:{}", gameId, version, e)
        null
    }

    private suspend fun plainGameJson2(gameId: String, version: String?): String? {
        val effectiveVersion = effectiveVersion(gameId, version) ?: return null
        // Example: gameId "chess" and version "1.2.3" give the key "chess_1_2_3_json".
        val key = "${gameId}_${effectiveVersion.version.replace('.', '_')}_json"
        val json = dataDao.get<PlainGameJson?>(key)?.json
        return if (json != null) {
            json
        } else {
            val url = url(gameId, "game.json", effectiveVersion.version)
            // A null download returns null and nothing is stored, so the next call tries the
            // network again.
            val body = okHttpClient.downloadAsString(url) ?: return null
            dataDao.put(key, PlainGameJson(body), ttl)
            body
        }
    }

    override suspend fun gameJson(gameId: String, version: String?): GameJson? {
        val body = plainGameJson(gameId, version) ?: return null
        return jsonUtils.deserialize<GameJson?>(body)
    }

    /**
     * Unlike plainGameJson, failures here are not caught and propagate to the caller.
     */
    override suspend fun packageJson(gameId: String, version: String?): PackageJson? {
        val effectiveVersion = effectiveVersion(gameId, version) ?: return null
        val key = packageJsonKey(gameId, effectiveVersion)
        val json = dataDao.get<PackageJson?>(key)
        return if (json != null) {
            json
        } else {
            val url = url(gameId, "package.json", effectiveVersion.version)
            val body = okHttpClient.downloadAsString(url) ?: return null
            jsonUtils.deserialize<PackageJson>(body)
                .also { result ->
                    dataDao.put(key, result, ttl)
                }
        }
    }

    /**
     * The dots in the version become underscores, and the suffix keeps package.json, game.json and
     * GamePackage entries apart in the shared store.
     */
    private fun packageJsonKey(gameId: String, version: IndexGamePackage.Version) =
        "${gameId}_${version.version.replace('.', '_')}_package_json"

    private fun gamePackageKey(gameId: String, version: IndexGamePackage.Version) =
        "${gameId}_${version.version.replace('.', '_')}_game_package"

    private fun gamePackageKey(gameId: String, version: String) =
        "${gameId}_${version.replace('.', '_')}_game_package"

    override suspend fun gamePackage(gameId: String, version: String?, locale: Locale): GamePackage? {
        // Ids equal to the store's reserved keys give null.
        if (gameId == META_DATA_KEY || gameId == INDEX_KEY) {
            return null
        }
        val version = effectiveVersion(gameId, version) ?: return null
        val key = gamePackageKey(gameId, version)
        // A hit in the store is returned without being copied into gamePackageCache.
        val cached = gamePackageCache[key] ?: dataDao.get<GamePackage?>(key)
        if (cached != null) {
            return cached
        }
        // The version is already resolved, so passing its string resolves it as an explicit
        // version in gameJson.
        val gameJson = gameJson(gameId, version.version) ?: return null
        val sizes = version.sizes.map { it.size }
        return gameJson
            .toGamePackage(
                locale = locale,
                gameVersion = version.version,
                sizes = sizes,
                baseUrl = baseUrl,
                backgroundColor = backgroundColor(gameJson, baseUrl),
            )
            .also {
                gamePackageCache.put(key, it)
                dataDao.put(key, it, ttl)
            }
    }

    override suspend fun gamePackages(
        selectors: Collection<GamePackageSelector>,
        locale: Locale,
    ): List<GamePackage> {
        // All selectors are resolved under a single hold of the lock, and unknown games or
        // versions are dropped. Building the packages happens after the lock is released.
        val packageVersions = useIndex(locale = locale) { index ->
            selectors.mapNotNull { selector ->
                effectiveVersion(index, selector.gameId, selector.gameVersion)
                    ?.let { selector.gameId to it }
            }
        }
        return packageVersions.mapNotNull { (id, version) ->
                val key = gamePackageKey(id, version)
                gamePackageCache[key]
                    ?: dataDao.get<GamePackage?>(key)
                    ?: gameJson(id, version.version)
                        ?.let { gameJson ->
                            gameJson
                                .toGamePackage(
                                    locale = locale,
                                    gameVersion = version.version,
                                    sizes = version.sizes.map { it.size },
                                    baseUrl = baseUrl,
                                    backgroundColor = backgroundColor(gameJson, baseUrl),
                                )
                                .also { gamePackage ->
                                    gamePackageCache.put(key, gamePackage)
                                    dataDao.put(key, gamePackage, ttl)
                                }
                        }
            }
    }

    override suspend fun loadPackage(gameId: String, version: String?, size: Int?): File {
        // A version that cannot be resolved throws instead of returning null. A null size falls
        // back to properties.defaultSize.
        val version = effectiveVersion(gameId, version) ?: throw MissingGamePackageException()
        val gamePackageVersion = GamePackageVersion(
            id = gameId,
            version = version.version,
            size = size ?: properties.defaultSize,
        )
        return downloads.loadPackage(File(context.filesDir, "games"), gamePackageVersion)
    }

    private suspend fun backgroundColor(json: GameJson, baseUrl: String) =
        backgroundColor(json.id, json.version, json.backgroundColor, baseUrl)

    private suspend fun backgroundColor(
        gameId: String,
        gameVersion: String,
        backgroundColor: String?,
        baseUrl: String,
    ): Int {
        // A missing declared color is logged as an error, and the image fallback below is used
        // instead.
        if (backgroundColor == null) {
            logger.error { "missing background color for $gameId" }
        }
        if (backgroundColor != null) {
            // A declared color that cannot be parsed becomes black.
            return ColorUtils.safeParseColor(backgroundColor, Color.BLACK)
        }
        // Without a declared color, take it from the downloaded background image
        val url = "${baseUrl}games/$gameId/$gameVersion/480/background.png"
        val file = withContext(Dispatchers.IO) {
            // Creating the file blocks, so it runs on the IO dispatcher.
            File.createTempFile("${gameId}_${gameVersion}_", ".png", context.cacheDir)
        }
        try {
            okHttpClient.download(url, file)
        } catch (e: Throwable) {
            // Cancellation is not logged, but every failure deletes the temp file and returns
            // black.
            if (e !is CancellationException) {
                logger.error(e) { "unable to download background image $url" }
            }
            file.delete()
            return Color.BLACK
        }
        return try {
            withContext(Dispatchers.IO) {
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                // The top-left pixel is used as the color. If decoding gives no bitmap, the color
                // is black.
                val color = bitmap?.getPixel(0, 0) ?: Color.BLACK
                bitmap?.recycle()
                color
            }
        } finally {
            // The temp file is deleted whether decoding succeeds or throws.
            file.delete()
        }
    }

    private companion object {
        /**
         * Passed to dataDao.initialize in init.
         */
        @Deprecated("changes can be applied only for major updates")
        const val DATA_VERSION = 21

        /**
         * These keys are used for the metadata and index entries in the same store as the package
         * entries, which is why gamePackage rejects them as ids.
         */
        private const val META_DATA_KEY = "meta"
        private const val INDEX_KEY = "index"
    }
}
