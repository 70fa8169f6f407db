/*
 * Shares one download among concurrent callers asking for the same url. The first caller registers
 * a Download under the mutex, fetches the file with OkHttp, optionally transforms it, and
 * publishes the result or the error on directory. Later callers await directory instead. The entry
 * is removed when the first caller finishes, so a later call starts a new download.
 */
package com.obledex.app.core.business.files

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.rx.Single
import com.obledex.app.core.utils.download

import java.io.File

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import okhttp3.OkHttpClient

class DefaultDownloadManager(
    private val okHttpClient: OkHttpClient
) : DownloadManager {
    private val logger: Logger = EloLogger()
    private val mutex = Mutex()
    private val downloads = HashMap<String, Download>()

    override suspend fun load(
        url: String,
        destination: File,
        transform: ((File) -> File)?
    ): File {
        // The lookup and the insert share one lock, so two callers can never both become the
        // downloader.
        val (download, alreadyRunning) = mutex.withLock {
            val existing = downloads[url]
            if (existing != null) {
                existing to true
            } else {
                val newDownload = Download()
                downloads[url] = newDownload
                newDownload to false
            }
        }

        // Another caller is already downloading this url; wait for its result.
        if (alreadyRunning) {
            return requireNotNull(download.directory.await())
        }

        val destinationFile: File
        try {
            okHttpClient.download(url, destination)
            destinationFile = transform?.invoke(destination) ?: destination
            download.directory.onSuccess(destinationFile)
        } catch (error: Throwable) {
            download.directory.onError(error)
            throw error
        } finally {
            // This runs after both success and failure, so a url that failed can be downloaded
            // again.
            mutex.withLock {
                downloads.remove(url)
            }
        }

        return destinationFile
    }
}
