/*
 * Makes sure only one coroutine fetches each game package version, while other callers wait for
 * the same directory result. loadPackage registers a download in a mutex-guarded map. It then
 * reuses an existing directory that passes GamePackageVerifier, or downloads the zip and unzips
 * it, and writes a timestamp either way. The map entry is removed after success or failure, so a
 * later call starts a fresh attempt.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.business.gamepackage.api.GamePackageVersion
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IOUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.await
import java.io.File

class GamePackageDownloadManager(jsonUtils: JsonUtils, private val packageService: PackageService) {

    private val logger = EloLogger()
    private val mutex = Mutex()
    /**
     * Keyed by version and holds only in-flight downloads; loadPackage removes each entry in its
     * finally block.
     */
    private val downloads = hashMapOf<GamePackageVersion, GamePackageDownload>()
    private val verifier = GamePackageVerifier(jsonUtils)

    suspend fun loadPackage(gamesDir: File, version: GamePackageVersion): File {
        logger.debug { "loadPackage: version=$version, thread=${Thread.currentThread().name}" }
        // a running download is reused; only the caller that registers it gets a target path
        val pair = mutex.withLock {
            downloads[version]?.let {
                return@withLock it to null
            }
            // Relative target directory: for example, id 7, version 3 and size 500 give
            // gamesDir/7/3/500.
            val message = "${version.id}/${version.version}/${version.size}"
            val download = GamePackageDownload()
            downloads[version] = download
            download to message
        }
        val (download, message) = pair
        return if (message == null) {
            // Waiters only read the result published by the registering caller, and a null
            // directory makes requireNotNull throw.
            requireNotNull(download.directory.await())
        } else {
            try {
                load(gamesDir, File(gamesDir, message), version, pair).also {
                    download.directory.onSuccess(it)
                }
            } catch (e: Throwable) {
                logger.error("unable to download gamepackage {}", version, e)
                // Passes the failure on to waiters as well, then rethrows it to this caller.
                download.directory.onError(e)
                throw e
            } finally {
                // Removing the entry even after a failure lets the next call for this version
                // register a new download.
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
        download: Pair<GamePackageDownload, String?>,
    ): File = withContext(Dispatchers.IO) {
        // A directory whose package.json lists no missing needed files is reused without a network
        // call; only its timestamp is written again.
        if (dir.exists() && verifier.verify(dir)) {
            writeTimestamp(gamesDir, version)
            dir
        } else {
            downloadPackage2(gamesDir, version, dir, download.first.progress)
        }
    }

    /**
     * Timestamp errors are logged and swallowed, so they never fail a load.
     */
    private fun writeTimestamp(gamesDir: File, version: GamePackageVersion) {
        try {
            IOUtils.writeStringToFile(
                EloClock.currentTimeMillis().toString(),
                File(gamesDir, "${version.id}/${version.version}/.timestamp")
            )
        } catch (e: Throwable) {
            logger.error("unable to write timestamp for version {}", version, e)
        }
    }

    private fun filename(gamePackageVersion: GamePackageVersion): String {
        // For example, id 7, version 3 and size 500 give 7_v3_500.zip.
        return "${gamePackageVersion.id}_v${gamePackageVersion.version}_${gamePackageVersion.size}.zip"
    }

    private suspend fun downloadPackage2(
        gamesDir: File,
        version: GamePackageVersion,
        dir: File,
        progress: MutableStateFlow<Int>
    ): File {
        val filename = filename(version)
        // Unzips the response body into dir and reports progress through the download's state
        // flow.
        packageService.download(version.id, version.version, filename).await().let {
            UnzipResponseBodyToDisk(dir, progress).apply(it)
        }
        writeTimestamp(gamesDir, version)
        return dir
    }
}
