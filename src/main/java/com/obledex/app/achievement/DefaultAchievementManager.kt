/*
 * Loads achievement definitions for game packages and for a shared "meta" set, turns them into
 * localized metadata and titles, and consumes achievement progress from a remote data source.
 * Definitions come either from a download through an OkHttp client with a 20 MiB disk cache or
 * from the game package's JSON. After deserializing, they are held in an in-memory LRU cache, and
 * metadata and titles have LRU caches of their own. The init block subscribes to the remote event
 * stream in the application scope, so pushed progress is consumed as it arrives, except progress
 * whose origin starts with "tournament:". Errors other than cancellation are logged and end as
 * null, empty results or skipped entries.
 */
package com.obledex.app.achievement

import android.content.Context
import androidx.collection.LruCache
import com.obledex.app.achievement.AchievementBackendApi.AchievementProgressData
import com.obledex.app.achievement.AchievementBackendApi.AchievementQueryByUser
import com.obledex.app.achievement.datasource.RemoteAchievementDataSource
import com.obledex.app.achievement.mapper.AchievementSelectorMapper
import com.obledex.app.core.LruSet
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.AchievementSelector
import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementDescription
import com.obledex.app.core.business.achievement.model.AchievementMeta
import com.obledex.app.core.business.achievement.model.AchievementProgress
import com.obledex.app.core.business.achievement.model.ConsumedAchievementProgress
import com.obledex.app.core.business.achievement.model.GamePackageAchievements
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.achievement.model.titleOf
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.utils.downloadAsString
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * The OkHttpClient passed in serves only as the base for a derived client with a disk cache, and
 * sessionManager is used only to build the remote data source.
 */
internal class DefaultAchievementManager(
    private val urls: EloUrls,
    private val settings: Settings,
    private val jsonUtils: JsonUtils,
    private val gamePackageManager: GamePackageManager,
    okHttpClient: OkHttpClient,
    sessionManager: SessionManager,
    private val applicationScope: ApplicationScope,
    private val context: Context
) : AchievementManager {

    private val logger = EloLogger()

    private val remoteDataSource = RemoteAchievementDataSource(sessionManager)

    /**
     * Lives in an "achievements" folder under the app cache dir; 1024 * 1024 * 20 gives 20,971,520
     * bytes.
     */
    private val cache = Cache(
        File(context.cacheDir, "achievements"),
        1024L * 1024 * 20 // 20 MiB
    )

    /**
     * newBuilder keeps the base client's settings and adds the disk cache, so repeated downloads
     * of the meta achievements URL can be answered from disk.
     */
    private val okHttpClient = okHttpClient.newBuilder()
        .cache(cache)
        .build()

    /**
     * Keyed by "<origin>_achievements", for example "meta_achievements"; holds up to 10
     * deserialized definition sets.
     */
    private val gamePackageAchievementsCache = LruCache<String, GamePackageAchievements>(10)

    /**
     * Keyed by "<origin>:<name>", for example "meta:elo_vacation"; toMeta fills it and metasOf
     * reads it first.
     */
    private val metaCache = LruCache<String, AchievementMeta>(500)

    /**
     * Keyed by title id and read by listTitles before any remote call.
     */
    private val titleCache = LruCache<String, Title>(100)

    private val achievementSelectorMapper = AchievementSelectorMapper()

    /**
     * Used by toMeta when the origin has no game package or the package gives no text color; the
     * background color below works the same way.
     */
    private var defaultTextColor: Int = 0

    private var defaultBackgroundColor: Int = 0

    init {
        logger.debug("initializing")
        // Events are mapped to their data and only AchievementProgressData is kept. The collection
        // runs in applicationScope, so it lasts as long as that scope.
        remoteDataSource.events.map { event ->
            event.data
        }.filterIsInstance<AchievementProgressData>().onEach { event ->
            onAchievementProgress(event.achievementProgress)
        }.launchIn(applicationScope)
    }

    private suspend fun onAchievementProgress(progresses: Collection<AchievementProgress>) {
        // Consuming runs in its own coroutine, so the event collector returns at once instead of
        // waiting for the network calls of each progress.
        applicationScope.launch {
            logger.debug { "consuming progress ${progresses.joinToString { progress -> "${progress.name}[${progress.origin}]" }}" }
            consumeAchievementsProgress(progresses.filter { progress -> !progress.origin.startsWith("tournament:") })
        }
    }

    override suspend fun gamePackageAchievements(origin: String): GamePackageAchievements? {
        return try {
            gamePackageAchievements2(origin)
        } catch (error: Throwable) {
            // Cancellation is rethrown; other errors are logged and end as null.
            if (error is CancellationException) {
                throw error
            }
            logger.error("unable to load game package achievements of {}", origin, error)
            null
        }
    }

    private suspend fun gamePackageAchievements2(origin: String): GamePackageAchievements? {
        val cacheKey = "${origin}_achievements"
        val cached = gamePackageAchievementsCache.get(cacheKey)
        if (cached != null) {
            return cached
        }
        // "backend" and "meta" both read the same meta URL, and any other origin reads its game
        // package JSON. A null source returns null without caching, so the next call tries again.
        val source = if (origin == "backend" || origin == "meta") {
            okHttpClient.downloadAsString(urls.metaAchievementsUrl)
        } else {
            gamePackageManager.plainGameJson(origin)
        } ?: return null
        // A deserialization error is not caught here; it reaches gamePackageAchievements, which
        // logs it and returns null.
        val deserialized =
            jsonUtils.deserialize<GamePackageAchievements>(source, typeOf<GamePackageAchievements>())
        gamePackageAchievementsCache.put(cacheKey, deserialized)
        return deserialized
    }

    private fun toMeta(
        achievements: GamePackageAchievements,
        metaAchievements: GamePackageAchievements?,
        gamePackage: GamePackage?,
        locale: Locale,
        origin: String,
        name: String,
        key: String
    ): AchievementMeta? {
        // The origin's own set is searched first, then the meta set, so packages can use
        // meta-defined achievements such as "elo_completeGame". Localization still comes from the
        // origin's set.
        val description =
            achievements.description(name) ?: metaAchievements?.description(name) ?: return null
        val localization = achievements.localization(description.name, locale)
        val textColor =
            gamePackage?.textColor ?: defaultTextColor
        val backgroundColor =
            gamePackage?.secondaryBackgroundColor ?: defaultBackgroundColor
        val meta = AchievementMeta(
            localization,
            description,
            textColor,
            backgroundColor,
            origin,
            gamePackage?.iconUrl
        )
        // Only a successful result is cached; a name without a description is looked up again on
        // the next call.
        metaCache.put(key, meta)
        return meta
    }

    private suspend fun metasOf(
        origin: String,
        names: Collection<String>,
        achievements: GamePackageAchievements,
        locale: Locale
    ): List<AchievementMeta> {
        // For "backend" and "meta" there is no game package and no meta fallback, so colors fall
        // back to the defaults and the icon URL is null.
        val gamePackage = if (origin == "backend" || origin == "meta") {
            null
        } else {
            gamePackageManager.gamePackage(origin)
        }
        val metaAchievements = if (origin == "backend" || origin == "meta") {
            null
        } else {
            gamePackageAchievements("meta")
        }
        // The cache lookup ignores the locale, so a meta built for one locale is returned for
        // another. Names with no description are dropped, so the result can be shorter than names.
        return names.mapNotNull { name ->
            metaCache["${origin}:${name}"] ?: toMeta(
                achievements,
                metaAchievements,
                gamePackage,
                locale,
                origin,
                name,
                "${origin}:${name}"
            )
        }
    }

    override suspend fun listTitles(titleIds: Collection<String>): Map<String, Title> {
        // remains starts with every requested id; each cache hit is removed so that only misses go
        // further.
        val remains = HashSet(titleIds)
        val fromCache = mutableListOf<Title>()
        for (id in titleIds) {
            titleCache.get(id)?.let { title ->
                remains.remove(id)
                fromCache.add(title)
            }
        }
        // When every id is a cache hit, no meta lookup or remote call is made.
        if (remains.isEmpty()) {
            return fromCache.associateBy { title -> title.id }
        }
        buildList {
            // The two built-in ids are resolved from the meta set with 0 as the second titleOf
            // argument. They are removed from remains even if the meta lookup fails, so they are
            // never sent to the remote source.
            if (remains.remove("elo_subscription")) {
                metaOf("meta", "elo_subscription")?.let { meta ->
                    titleOf("elo_subscription", 0, meta)
                }?.let { title ->
                    add(title)
                }
            }
            if (remains.remove("elo_vacation")) {
                metaOf("meta", "elo_vacation")?.let { meta ->
                    titleOf("elo_vacation", 0, meta)
                }?.let { title ->
                    add(title)
                }
            }
        }.let { fromBuiltIn ->
            fromCache.addAll(fromBuiltIn)
        }
        // If the remote call fails, only the titles already found in the cache or built in are
        // returned.
        val achievements = try {
            // Only ids left after the cache and built-in steps are requested.
            remoteDataSource.listAchievementsById(remains)
        } catch (error: Throwable) {
            if (error !is CancellationException) {
                logger.error("unable to list titles", error)
            }
            return fromCache.associateBy { title -> title.id }
        }
        // Remote titles without metadata are dropped. Because associateBy keeps the last entry for
        // a key, a cached or built-in title wins over a remote one with the same id.
        return achievements.mapNotNull { achievement ->
            metaOf(achievement.origin, achievement.name)?.let { meta ->
                titleOf(achievement, meta)
            }
        }.let { found ->
            found + fromCache
        }.associateBy { title -> title.id }
    }

    override suspend fun listAchievements(selectors: Collection<AchievementSelector>): List<Achievement> {
        // The mapper turns the selectors into a network query, and the result is returned
        // unchanged.
        return achievementSelectorMapper.toNetwork(selectors).let { query ->
            remoteDataSource.listAchievements(query)
        }
    }

    override suspend fun listMetasOf(origin: String): List<AchievementMeta> {
        // Uses the device default locale. A missing achievement list gives no names, and a failed
        // load gives an empty list.
        return gamePackageAchievements(origin)?.let { achievements ->
            metasOf(
                origin,
                achievements.achievements?.map { it.name }.orEmpty(),
                achievements,
                Locale.getDefault()
            )
        }.orEmpty()
    }

    override suspend fun metaOf(origin: String, name: String): AchievementMeta? {
        // The inner return leaves metaOf directly with the first meta, or null when the name has
        // no description.
        return gamePackageAchievements(origin)?.let { achievements ->
            return metasOf(origin, listOf(name), achievements, Locale.getDefault()).firstOrNull()
        }
    }

    override suspend fun descriptionOf(origin: String, name: String): AchievementDescription? {
        // The meta-set fallback applies only to these two names, and only when the origin's own
        // lookup gave null.
        return gamePackageAchievements(origin)?.let { achievements ->
            achievements.description(name)
        } ?: when (name) {
            "elo_completeGame",
            "elo_masterGame" -> {
                gamePackageAchievements("meta")?.description(name)
            }

            else -> null
        }
    }

    override suspend fun observeProgress(): Flow<AchievementProgress> {
        return flow {
            // Each collector gets its own set of recently emitted ids, with capacity 50. It keeps
            // a progress that appears in both the first list and a later event from being emitted
            // twice.
            val emitted = LruSet<String>(50)
            // The current list of progresses is emitted first, and then live events are collected
            // until the collector is cancelled.
            remoteDataSource.listAchievementProgresses().filter { progress ->
                !emitted.contains(progress.id)
            }.forEach { progress ->
                emitted.add(progress.id)
                emit(progress)
            }
            remoteDataSource.events.map { event -> event.data }
                .filterIsInstance<AchievementProgressData>().collect { event ->
                    event.achievementProgress.filter { progress -> !emitted.contains(progress.id) }
                        .forEach { progress ->
                            emitted.add(progress.id)
                            emit(progress)
                        }
                }
        }
    }

    /**
     * Each progress is handled on its own, so one failure is logged and skipped while the rest
     * continue. The results keep input order but leave out failed and null entries.
     */
    override suspend fun consumeAchievementsProgress(achievementsProgress: Collection<AchievementProgress>): List<ConsumedAchievementProgress> {
        return buildList {
            for (achievementProgress in achievementsProgress) {
                try {
                    consumeAchievementProgress(achievementProgress)?.let { progress ->
                        add(progress)
                    }
                } catch (error: Throwable) {
                    if (error !is CancellationException) {
                        logger.error("unable to consume achievement progress", error)
                    }
                }
            }
        }
    }

    private suspend fun consumeAchievementProgress(achievementProgress: AchievementProgress): ConsumedAchievementProgress? {
        // Without a stored user id, nothing is queried or consumed.
        val userId = settings.userId ?: return null
        // The user's achievement for this origin and name is fetched before the consume call and
        // passed on as its first entry, or null.
        val achievements = remoteDataSource.listAchievements(
            listOf(
                AchievementQueryByUser(userId, achievementProgress.origin, achievementProgress.name)
            )
        )
        val consumeProgresses = remoteDataSource.consumeAchievementProgress(
            userId,
            listOf(achievementProgress.id)
        )
        // An empty consume response, or metadata that cannot be found, ends as null and leaves
        // this progress out of the result.
        val achievement = consumeProgresses.firstOrNull() ?: return null
        val meta =
            metaOf(achievementProgress.origin, achievementProgress.name) ?: return null
        return ConsumedAchievementProgress(
            achievementProgress,
            achievement,
            achievements.firstOrNull(),
            meta
        )
    }
}
