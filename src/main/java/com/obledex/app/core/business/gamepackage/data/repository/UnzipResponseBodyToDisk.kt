/*
 * Streams an OkHttp response body through a progress-reporting wrapper into IOUtils.unzip, which
 * extracts it into dstDir while the shared MutableStateFlow receives the percentage read so far.
 * The nested use blocks close the wrapper, then the byte stream, then the body, even if unzip
 * throws.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.IOUtils
import com.obledex.app.core.utils.ProgressMonitorInputStream
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.ResponseBody
import java.io.File

class UnzipResponseBodyToDisk(
    private val dstDir: File,
    private val progress: MutableStateFlow<Int>
) {
    private val logger: Logger = UnzipResponseBodyToDisk::class.java.EloLogger()

    fun apply(body: ResponseBody) = body.use {
        val contentLength = body.contentLength()
        logger.debug("unzipping {} bytes to {}", contentLength, dstDir)
        body.byteStream().use { inp ->
            // Reports the number of bytes read so far as a percentage of the body length.
            ProgressMonitorInputStream(inp, { amount ->
                val percentage = (amount.toInt() * 100.0f / contentLength).toInt()
                progress.value = percentage
            }).use { monitoringIp ->
                IOUtils.unzip(monitoringIp, dstDir, null)
                logger.debug("unzipped {} bytes to {}", contentLength, dstDir)
            }
        }
    }
}
