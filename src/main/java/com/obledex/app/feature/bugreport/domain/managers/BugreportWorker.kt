/*
 * Loads a stored bug report by the id in the worker's input data, uploads its screenshots, posts
 * the report remotely, then deletes the local copy. runBlocking bridges the suspend data sources
 * into Worker's synchronous doWork. Each return reports success, so WorkManager does not
 * reschedule this job for a missing id, a missing report or failed posting attempts.
 */
package com.obledex.app.feature.bugreport.domain.managers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obledex.app.core.ImageUpload
import com.obledex.app.core.android.network.NetworkObserver
import com.obledex.app.core.android.network.NetworkState
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.RemoteImageApi
import com.obledex.app.feature.bugreport.data.datasource.LocalBugreportDataSource
import com.obledex.app.feature.bugreport.data.datasource.RemoteBugreportDataSource
import com.obledex.app.feature.bugreport.data.entities.asRemoteEntity
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class BugreportWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams), KoinComponent {

    private val logger: Logger = EloLogger()

    /**
     * Read once when the worker is constructed; null when the input data has no "bugreportId" key.
     */
    private val bugreportId: String? = workerParams.inputData.getString("bugreportId")

    private val localBugreportDataSource: LocalBugreportDataSource = get()
    private val remoteBugreportDataSource: RemoteBugreportDataSource = get()
    private val imageUpload: ImageUpload = get()
    private val networkObserver: NetworkObserver = get()

    override fun doWork(): Result {
        if (bugreportId == null) {
            logger.warn { "doWork: bugreportId is null" }
            return Result.success()
        }

        // Blocks the worker thread until the suspend lookup finishes on the IO dispatcher.
        val bugreport = runBlocking(Dispatchers.IO) { localBugreportDataSource.get(bugreportId) }

        // A missing report ends the job as a success rather than a failure.
        if (bugreport == null) {
            logger.warn { "doWork: bugreportId=$bugreportId -> report not found" }
            return Result.success()
        }

        logger.debug { "doWork: bugreportId=$bugreportId; logs: ${bugreport.logs.length} chars; description=${bugreport.description}" }

        // Try to send report up to two times, waiting for a connection if necessary
        runBlocking(Dispatchers.IO) {
            var attempts = 0
            // A successful post sets attempts to 2 to leave the loop, and each failure adds one,
            // so at most two posts are tried.
            while (attempts < 2) {
                runCatching {
                    // Suspends until the observer emits an Available state; no timeout is applied,
                    // so this can wait as long as the network stays down.
                    networkObserver.first { it is NetworkState.Available }
                    val images = uploadImages(bugreport.screenshots)
                    val remoteBugreport = bugreport.asRemoteEntity("Bug", images, listOf("bugreport"))
                    remoteBugreportDataSource.post(remoteBugreport)
                    logger.debug { "doWork: posted report" }
                    attempts = 2
                }.onFailure { e ->
                    logger.error(e) { "unable to post bugreport" }
                    attempts++
                }
            }
        }

        // Runs after the loop whatever its outcome, including when both attempts failed.
        runBlocking(Dispatchers.IO) {
            localBugreportDataSource.delete(bugreportId)
        }

        logger.debug { "doWork: deleted bugreport $bugreportId" }

        return Result.success()
    }

    /**
     * Uploads all screenshots concurrently; a failed upload is logged and dropped, so the result
     * can be shorter than the input. For three paths where the second upload fails, two results
     * come back, each with "/original" appended.
     */
    private suspend fun uploadImages(imagesUrlsLocal: List<String>): List<String> = coroutineScope {
        imagesUrlsLocal.map { fileLocal ->
            async {
                runCatching {
                    imageUpload.uploadImage(Uri.parse(fileLocal), RemoteImageApi.CreateImage.Type.ErrorReport)
                }.onFailure { e ->
                    logger.error(e) { "unable to upload image: $e" }
                }.getOrNull()
            }
        }.awaitAll().filterNotNull().map { it + "/original" }
    }
}
