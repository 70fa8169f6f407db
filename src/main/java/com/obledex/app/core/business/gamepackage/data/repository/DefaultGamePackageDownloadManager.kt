/*
 * Downloads game packages, unpacks them into the app's files directory and reuses them, so that
 * callers asking for the same package version at the same time share one download. The public
 * loadPackage retries the private loadPackage up to three times, with a random back-off between
 * tries, and stops at once on an HTTP 404. The private loadPackage records one in-flight download
 * per version under a mutex. The first caller runs load, and later callers await that caller's
 * result. load either reuses a directory that passes verification or fetches and unzips the
 * package. It then writes a timestamp file, and a cleanup of the games directory is started in the
 * background at construction.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import android.content.Context
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.gamepackage.GamePackageProperties
import com.obledex.app.core.business.gamepackage.data.datasource.PackageService
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageDownloadManager
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IOUtils
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.await

class DefaultGamePackageDownloadManager(
    jsonUtils: JsonUtils,
    private val packageService: PackageService,
    private val properties: GamePackageProperties,
    context: Context,
    applicationScope: ApplicationScope,
) : GamePackageDownloadManager {
    private val logger: Logger = EloLogger()

    private val mutex = Mutex()
    /**
     * Guarded by mutex; an entry lives only while its download runs, so a request after completion
     * or failure starts over.
     */
    private val downloads: HashMap<GamePackageVersion, GamePackageDownload> = HashMap()
    internal val verifier = GamePackageVerifier(jsonUtils = jsonUtils)
    private val gamesDir: File = File(context.filesDir, "games")

    private val maxRetryCount = 3

    init {
        applicationScope.launch(Dispatchers.IO) {
            GamePackagesCleanup().invoke(gamesDir)
        }
    }

    override suspend fun loadPackage(gameId: String, version: String, size: Int?): File {
        // Back-off bounds per attempt: attempt 0 waits 1000 to 4999 ms, and attempt 1 waits 1000
        // to 9999 ms; nextLong excludes its upper bound.
        for (attempt in 0 until maxRetryCount) {
            val result = runCatching {
                loadPackage(
                    GamePackageVersion(
                        id = gameId,
                        version = version,
                        size = size ?: properties.defaultSize
                    )
                )
            }
            // Order matters: the last attempt rethrows any failure, a 404 is rethrown at once
            // because retrying cannot help, and other failures fall through to the delay.
            if (result.isFailure && attempt == maxRetryCount - 1) {
                throw result.exceptionOrNull()!!
            } else if (result.isFailure && (result.exceptionOrNull() as? HttpException)?.code() == 404) {
                throw result.exceptionOrNull() as Throwable
            } else if (result.isSuccess) {
                return result.getOrThrow()
            } else {
                // Randomized back-off that grows with each attempt
                delay(
                    Random.nextLong(
                        1000,
                        1000L * 5 * (attempt + 1)
                    )
                )
            }
        }
        throw IllegalStateException("Failed to load game package $gameId[$version] after $maxRetryCount attempts")
    }

    private suspend fun loadPackage(version: GamePackageVersion): File {
        logger.debug { "loadPackage: version=$version, thread=${Thread.currentThread().name}" }
        // Only the first caller for a version gets a directory to download into; others wait on its result
        val downloadSettings = mutex.withLock {
            val download =
                downloads[version]
            if (download != null) {
                download to null
            } else {
                // Size is part of the path, so different sizes of one version unpack to separate
                // directories. They share the .timestamp file one level up.
                val dir = "${version.id}/${version.version}/${version.size}"
                val d = GamePackageDownload()
                downloads[version] = d
                d to dir
            }
        }
        val dir = downloadSettings.second
        if (dir == null) {
            // Waiters receive whatever the first caller reports through onSuccess or onError;
            // requireNotNull rejects a null result.
            return requireNotNull(downloadSettings.first.directory.await())
        } else {
            val output = File(gamesDir, dir)
            try {
                val filePath = load(gamesDir, output, version, downloadSettings)
                downloadSettings.first.directory.onSuccess(filePath)
                return filePath
            } catch (e: Throwable) {
                // Cancellation is not logged as an error, but it is still reported to waiters and
                // rethrown.
                if (e !is CancellationException) {
                    logger.error("unable to download gamepackage {}", version, e)
                }
                downloadSettings.first.directory.onError(e)
                throw e
            } finally {
                // Runs on success and failure alike, so a retry never picks up a finished or
                // failed download.
                mutex.withLock {
                    downloads.remove(version)
                }
            }
        }
    }

    private suspend fun load(
        gamesDir: File,
        dir: File,
        version: GamePackageVersion,
        download: Pair<GamePackageDownload, String?>
    ): File {
        return withContext(Dispatchers.IO) {
            // An existing directory is reused only if the verifier accepts it; otherwise the
            // package is downloaded into the same directory.
            if (dir.exists() && verifier.verify(dir)) {
                writeTimestamp(gamesDir, version)
                return@withContext dir
            }

            return@withContext downloadPackage2(
                gamesDir,
                version,
                dir,
                download.first.progress
            )
        }
    }

    internal fun writeTimestamp(
        gamesDir: File,
        version: GamePackageVersion
    ) {
        // Failures are logged and swallowed, so a missing timestamp never fails a load.
        try {
            IOUtils.writeStringToFile(
                EloClock.currentTimeMillis().toString(),
                File(gamesDir, "${version.id}/${version.version}/.timestamp")
            )
        } catch (t: Throwable) {
            logger.error(
                "unable to write timestamp for version {}", version, t
            )
        }
    }

    private fun filename(gamePackageVersion: GamePackageVersion): String {
        // For example, id "g1", version "2" and size 100 give "g1_v2_100.zip".
        return "${gamePackageVersion.id}_v${gamePackageVersion.version}_${gamePackageVersion.size}.zip"
    }

    internal suspend fun downloadPackage2(
        gamesDir: File,
        version: GamePackageVersion,
        dir: File,
        progress: MutableStateFlow<Int>
    ): File {
        logger.debug("downloading $version from package-service")
        val s = filename(version)
        // Retrofit's await throws HttpException on a non-2xx response, which the retry loop checks
        // for a 404.
        val responseBody = packageService.download(version.id, version.version, s).await()
        // Unzip progress goes into the download record's flow.
        UnzipResponseBodyToDisk(dir, progress).apply(responseBody)
        writeTimestamp(gamesDir, version)
        return dir
    }
}
