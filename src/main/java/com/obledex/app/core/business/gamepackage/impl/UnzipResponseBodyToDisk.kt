/*
 * Unzips an HTTP response body into dstDir while publishing progress to a shared state flow. The
 * body stream is wrapped in a progress-monitoring stream that updates the flow as bytes pass, and
 * IOUtils.unzip reads from that stream.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.IOUtils
import com.obledex.app.core.utils.ProgressMonitorInputStream
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.ResponseBody
import java.io.File

internal class UnzipResponseBodyToDisk(
    private val dstDir: File,
    private val progress: MutableStateFlow<Int>,
) {
    private val logger: Logger = UnzipResponseBodyToDisk::class.java.EloLogger()

    fun apply(body: ResponseBody) = body.use {
        // Progress is it * 100 / contentLength, truncated, so 512 against a length of 1024 gives
        // 50.
        val contentLength = body.contentLength()
        logger.debug("unzipping {} bytes to {}", contentLength, dstDir)
        // progress is reported as a percentage of the content length
        body.byteStream().use { bStr -> ProgressMonitorInputStream(bStr) { progress.value = (it * 100f / contentLength).toInt() }.use { pStr ->
            IOUtils.unzip(pStr, dstDir, null)
            logger.debug("unzipped {} bytes to {}", contentLength, dstDir)
        } }
    }
}
