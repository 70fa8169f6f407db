/*
 * Caches game package catalogues, package details, achievements and package.json documents behind
 * a Store5 store whose source of truth is an ObjectBoxDao named "game-package". On a read miss the
 * fetcher queries the remote data source or downloads package.json, and the writer maps the result
 * and persists it under keys built from StoreKey.toString(). A catalogue write merges with the
 * stored catalogue, stores the latest details of every listed package and launches cleanup of
 * stored packages whose version is no longer listed. Construction starts a coroutine that
 * initializes the DAO, loads the catalogue and then polls for remote changes through
 * repeatWhenResumed, forcing a refresh when any arrive.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.data.datasource.RemotePackageDataSource
import com.obledex.app.core.business.gamepackage.data.entities.GamePackageAchievements
import com.obledex.app.core.business.gamepackage.data.entities.RemotePackageDetail
import com.obledex.app.core.business.gamepackage.data.mappers.RemotePackageDetailMapper
import com.obledex.app.core.business.gamepackage.domain.models.PackageJson
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageSelector
import com.obledex.app.core.business.gamepackage.domain.repository.url
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.all
import com.obledex.app.core.datastore.get
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.Semver
import com.obledex.app.core.utils.downloadAsString
import com.obledex.app.core.utils.retrofitBaseUrl
import com.obledex.app.core.utils.toVersion
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse
import org.mobilenativefoundation.store.store5.impl.extensions.get
import java.util.Date
import java.util.Locale

internal val logger: Logger = "DefaultGamePackageRepository".EloLogger()

class DefaultGamePackageRepository(
    private val eloUrls: EloUrls,
    internal val remotePackageDataSource: RemotePackageDataSource,
    private val jsonUtils: JsonUtils,
    private val remotePackageDetailMapper: RemotePackageDetailMapper,
    applicationScope: ApplicationScope,
    private val okHttpClient: OkHttpClient,
    private val applicationLifecycle: ApplicationLifecycle,
    internal val actorManager: ActorManager,
) : GamePackageRepository {
    override val baseUrl = eloUrls.packageServiceUrl.retrofitBaseUrl
    // Entries are keyed by StoreKey.toString(), so the reader, writer, cleanup and forceUpdate
    // must build identical keys for the same entry.
    internal val dataDao = ObjectBoxDao("game-package")

    // Output is typed Any because each key kind yields a different type: the fetcher returns
    // remote shapes (CatalogueWithLatestGamePackages, RemotePackageDetail, PackageJson), while the
    // reader returns stored shapes (Catalogue, GamePackage, GamePackageAchievements), and callers
    // cast. The memory cache holds at most 200 entries.
    internal val store = StoreBuilder.from<StoreKey, Any, Any>(
        fetcher = Fetcher.of { key: StoreKey ->
            logger.info { "fetch $key" }
            // GamePackage and Achievements keys fetch the same RemotePackageDetail; the writer
            // stores both the package and its achievements from it.
            when (key) {
                is StoreKey.Catalogue -> {

                    // The remote list is grouped into one entry per package id, then details are
                    // requested for the latest version of each.
                    val catalogue = mapToCataloguePackages(remotePackageDataSource.catalogue())

                    CatalogueWithLatestGamePackages(
                        catalogue = catalogue,
                        packageDetails = remotePackageDataSource.packageDetails(
                            catalogue.values.map { GamePackageSelector(it.packageId, it.latestVersion.toString()) }
                        )
                    )
                }

                is StoreKey.GamePackage -> remotePackageDataSource.packageDetail(
                    key.packageId,
                    key.packageVersion
                )
                    ?: throw IllegalArgumentException("unable to fetch remote package detail: ${key.packageId}[${key.packageVersion}]")

                is StoreKey.Achievements -> remotePackageDataSource.packageDetail(
                    key.packageId,
                    key.packageVersion
                )
                    ?: throw IllegalArgumentException("unable to fetch remote package detail: ${key.packageId}[${key.packageVersion}]")

                is StoreKey.PackageJson -> {
                    // requireNotNull turns a null download into an exception, so the fetch fails
                    // instead of storing nothing.
                    val url = url(key.packageId, "package.json", key.packageVersion)
                    logger.debug { "fetching package-json from $url" }
                    jsonUtils.deserialize<PackageJson>(requireNotNull(okHttpClient.downloadAsString(url)))
                }
            }
        },
        sourceOfTruth = SourceOfTruth.of(
            nonFlowReader = { key: StoreKey ->
                when (key) {
                    is StoreKey.GamePackage -> dataDao.get<GamePackage>(key.toString())
                    is StoreKey.Achievements -> dataDao.get<GamePackageAchievements>(key.toString())
                    is StoreKey.PackageJson -> dataDao.get<PackageJson>(key.toString())
                    is StoreKey.Catalogue -> dataDao.get<Catalogue>(key.toString())
                }
            },
            writer = { key: StoreKey, object_ ->
                when (key) {
                    is StoreKey.GamePackage -> updatePackageDetail(
                        object_ as RemotePackageDetail,
                        key.language
                    )

                    is StoreKey.Achievements -> updatePackageDetail(
                        object_ as RemotePackageDetail,
                        key.language
                    )

                    is StoreKey.PackageJson -> dataDao.put(key.toString(), object_)
                    is StoreKey.Catalogue -> {
                        // Details are stored before the catalogue, so once the catalogue is
                        // written its latest versions already have stored packages.
                        val packages = object_ as CatalogueWithLatestGamePackages
                        updatePackageDetails(packages.packageDetails, key.language)
                        // Merge with Map.plus, where a fetched entry replaces a stored one with
                        // the same id: stored {a: 1.0.0} plus fetched {a: 1.1.0, b: 1.0.0} gives
                        // {a: 1.1.0, b: 1.0.0}.
                        val catalogue =
                            dataDao.get<Catalogue>(key.toString())?.packageDetails.orEmpty()
                                .plus(packages.catalogue)
                        dataDao.put(key.toString(), Catalogue(catalogue))
                        // Cleanup runs in the application scope without being awaited, so the
                        // writer returns before stale packages are removed.
                        applicationScope.launch { cleanup(catalogue) }
                    }
                }
            },
            delete = { logger.debug { "delete: $it" }
                if(it !is StoreKey.Catalogue)
                    dataDao.remove(it.toString()) },
            deleteAll = { dataDao.removeAll() },
        )
    ).cachePolicy(MemoryPolicy.builder<StoreKey, Any>().setMaxSize(200).build()).build()

    init {
        applicationScope.launch {
            dataDao.initialize(DataVersion)

            // latestUpdate is the newest lastUpdate in the catalogue, or Date(0) when it is empty,
            // so the first check asks for every change since the epoch.
            val catalogue = (store.get(StoreKey.Catalogue(Locale.getDefault().language)) as Catalogue)
            var latestUpdate =
                catalogue.packageDetails.values.map { it.lastUpdate }.maxOrNull() ?: Date(0)
            var updateCount = 0L
            repeatWhenResumed(applicationLifecycle) {
                try {
                    ++updateCount
                    logger.debug { "update check #$updateCount since $latestUpdate" }
                    // Only packages changed after latestUpdate are expected back; any result
                    // advances latestUpdate to its newest update date (falling back to start date,
                    // then the epoch) and reloads the catalogue.
                    val updates = remotePackageDataSource.catalogue(latestUpdate)
                    if (updates.isNotEmpty()) {
                        latestUpdate = updates.maxOf { it.updateDate ?: it.startDate ?: Date(0) }
                        forceUpdate()
                    }
                } catch (e: Exception) {
                    // Exceptions are caught so a failed check is only logged and does not end the
                    // coroutine.
                    logger.error(e) { "Error fetching Catalogue: ${e.message}" }
                }
            }
        }
    }

    private companion object {
        const val DataVersion = 44
    }

    // A stored package is removed when its id is missing from the catalogue or its version is not
    // listed; "!= true" makes a missing id count as removable. Example: catalogue lists x at 1.0.0
    // and 1.1.0, so stored x 0.9.0 loses its package, achievements and package.json keys.
    internal suspend fun cleanup(catalogue: Map<String, Catalogue.Package>) {
        // remove old versions
        logger.debug { "cleanup" }
        val removePackages = dataDao.all<GamePackage>().filter {
            catalogue[it.id]?.versions?.contains(it.version.toVersion()) != true
        }
        logger.debug { "cleanup: removable=${removePackages.joinToString { "${it.id}[${it.version}]" }}" }
        dataDao.removeAll(
            removePackages.flatMap {
                listOf(
                    StoreKey.GamePackage(it.id, it.version, it.language).toString(),
                    StoreKey.Achievements(it.id, it.version, it.language).toString(),
                    StoreKey.PackageJson(it.id, it.version).toString()
                )
            })
    }

    // The mapper yields pairs of package and optional achievements; packages are stored for every
    // pair, achievements only where non-null, all under the given language.
    internal suspend fun updatePackageDetails(
        packageDetails: Collection<RemotePackageDetail>,
        language: String
    ) {
        if (packageDetails.isEmpty()) return
        logger.debug { "updatePackageDetails: ${packageDetails.size} packages" }
        val details = remotePackageDetailMapper.invoke(packageDetails, language)
        dataDao.putAll(details.map { (gamePackage, _) ->
            StoreKey.GamePackage(
                gamePackage.id,
                gamePackage.version,
                language
            ).toString() to gamePackage
        }.toMap())
        dataDao.putAll(details.mapNotNull { (gamePackage, achievements) ->
            if (achievements != null) StoreKey.Achievements(
                gamePackage.id,
                gamePackage.version,
                language
            ).toString() to achievements else null
        }.toMap())
    }

    // Single-detail form used by the store writer; keys come from the remote detail's id and
    // version rather than the mapped package's.
    private suspend fun updatePackageDetail(packageDetail: RemotePackageDetail, language: String) {
        val details = remotePackageDetailMapper.invoke(listOf(packageDetail), language).first()
        dataDao.put(
            StoreKey.GamePackage(packageDetail.packageId, packageDetail.packageVersion, language)
                .toString(), details.first
        )
        details.second?.let {
            dataDao.put(
                StoreKey.Achievements(
                    packageDetail.packageId,
                    packageDetail.packageVersion,
                    language
                ).toString(), it
            )
        }
    }

    // The DAO entry must be removed directly because the store's delete skips catalogue keys;
    // clearing the store then drops the cached copy, so the following read refetches and the
    // writer's merge starts from an empty stored catalogue, replacing it.
    override suspend fun forceUpdate() {
        val languageCode = Locale.getDefault().language
        StoreKey.Catalogue(languageCode).let {
            dataDao.remove(it.toString())
            store.clear(it)
        }
        catalogue(Locale.getDefault())
    }

    // Each catalogue entry is read at its latest version through the store, which fetches and
    // stores details missing from the DAO.
    override suspend fun catalogue(locale: Locale): Collection<GamePackage> {
        return catalogueInternal(locale).packageDetails.values.map { package_ ->
            store.get(
                StoreKey.GamePackage(
                    package_.packageId,
                    package_.latestVersion.toString(),
                    locale.language
                )
            ) as GamePackage
        }
    }

    override suspend fun achievements(
        gameId: String,
        version: String?,
        locale: Locale
    ): GamePackageAchievements? {
        // The version is resolved against the default-locale catalogue, while achievements are
        // read in the caller's locale.
        return (effectiveVersion(
            gameId,
            version
        ))?.let { version1 ->
            store.get(StoreKey.Achievements(gameId, version1, locale.language)) as GamePackageAchievements
        }
    }

    // skipMemory bypasses the memory cache and reads from the DAO or the fetcher.
    override suspend fun packageJson(gameId: String, version: String?): PackageJson? {
        return (effectiveVersion(gameId, version))?.let { version1 ->
            store.skipMemory(StoreKey.PackageJson(gameId, version1)) as? PackageJson
        }
    }

    override suspend fun gamePackage(gameId: String, version: String?, locale: Locale): GamePackage? {
        val version1 = effectiveVersion(
            gameId,
            version
        ) ?: run {
            logger.warn { "unable to find effect version for $gameId ($version)" }
            return null
        }
        return store.get(StoreKey.GamePackage(gameId, version1, locale.language)) as? GamePackage
    }

    // Versions are resolved against the catalogue for the given locale; selectors that resolve to
    // no version are dropped, and the rest keep their order.
    override suspend fun gamePackages(selectors: Collection<GamePackageSelector>, locale: Locale): List<GamePackage> {
        val catalogue = catalogueInternal(locale)
        return selectors.mapNotNull { selector ->
            catalogue.effectiveVersion(selector.gameId, selector.gameVersion?.toVersion())?.let { version1 ->
                store.get(StoreKey.GamePackage(selector.gameId, version1.toString(), locale.language)) as? GamePackage
            }
        }
    }

    // A null packageVersion is passed on as a null Semver; the result is null whenever the
    // catalogue resolves no version.
    private suspend fun effectiveVersion(packageId: String, packageVersion: String?): String? {
        return catalogueInternal(Locale.getDefault()).effectiveVersion(
            packageId,
            packageVersion?.toVersion()
        )?.toString()
    }

    private suspend fun catalogueInternal(locale: Locale) =
        store.get(StoreKey.Catalogue(locale.language)) as Catalogue

    // Each package id becomes one entry: all its versions, the highest by major, minor and patch
    // (1.10.0 beats 1.2.0 numerically), and its newest update or start date. requireNotNull cannot
    // fail here because every group has at least one detail.
    internal fun mapToCataloguePackages(packageDetails: Collection<RemotePackageDetail>): Map<String, Catalogue.Package> {
        if (packageDetails.isEmpty()) return emptyMap()
        return packageDetails.groupBy { it.packageId }
            .map { (packageId, details) ->
                val versions = details.map { Semver(it.packageVersion) }
                packageId to Catalogue.Package(
                    packageId,
                    versions,
                    requireNotNull(versions.maxWithOrNull(compareBy({ it.major }, { it.minor }, { it.patch }))),
                    details.maxOf { it.updateDate ?: it.startDate ?: Date(0) })
            }.toMap()
    }
}

/**
 * Streams a skip-memory read, discards Loading and NoNewData responses, and returns the data of
 * the first remaining response, or null when that response carries no data.
 */
suspend fun <Key : Any, Output : Any> Store<Key, Output>.skipMemory(key: Key, refresh: Boolean = false): Output? {
    return stream(StoreReadRequest.skipMemory(key, refresh))
        .filterNot { it is StoreReadResponse.Loading || it is StoreReadResponse.NoNewData }
        .first()
        .dataOrNull()
}
