/*
 * Deletes stale game package versions from a games directory that holds game folders, each holding
 * version folders. A version's age comes from its .timestamp file, read as epoch milliseconds.
 * Versions more than 14 whole days old are deleted recursively, and a failed delete is only
 * logged. Disposal is delegated to an internal CompositeDisposable.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.CompositeDisposable
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IOUtils

import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

class GamePackagesCleanup : Disposable {
    private val logger: Logger = EloLogger()
    private val disposable = CompositeDisposable()

    internal operator fun invoke(gamesDir: File) {
        logger.debug("scanning ${gamesDir.name}")

        // listFiles returns null if gamesDir is missing or not a directory, and the scan is then
        // skipped.
        gamesDir.listFiles()?.forEach {
            scanGameVersion(File(gamesDir, it.name))
        }

        logger.debug("finished cleanup")
    }

    private fun scanGameVersion(dir: File) {
        dir.listFiles()?.forEach {
            val timestamp = readTimestamp(it)
            val duration = EloClock.currentTimeMillis() - timestamp
            // convert truncates, so 14 days and 23 hours gives 14 and the version is kept;
            // deletion starts at 15 whole days.
            val days = TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS)
            if (days > 14) {
                logger.debug { "  ${dir.name}[${it.name}]: ${Date(timestamp)} -> is older than 7 days; deleting directory" }
                if (!it.deleteRecursively()) {
                    logger.error { "  ${dir.name}[${it.name}]: unable to delete directory" }
                }
            } else {
                logger.debug { "  ${dir.name}[${it.name}]: ${Date(timestamp)} -> is active" }
            }
        }
    }

    /**
     * A missing, unreadable or non-numeric file yields 0, which makes the version look decades
     * old, so it is deleted.
     */
    private fun readTimestamp(version: File): Long {
        val timestampFile = File(version, ".timestamp")
        return try {
            if (timestampFile.exists()) {
                IOUtils.readFileToString(timestampFile, Charsets.UTF_8).toLong()
            } else {
                0L
            }
        } catch (e: Throwable) {
            0L
        }
    }

    override val isDisposed: Boolean get() =
        disposable.isDisposed

    override fun dispose() =
        disposable.dispose()
}
