package com.obledex.app.core.utils

import java.io.FilterInputStream
import java.io.InputStream

/**
 * Passes the stream on and tells onProgress the number of bytes read so far after each read.
 */
class ProgressMonitorInputStream(
    inputStream: InputStream,
    private val onProgress: (Long) -> Unit,
) : FilterInputStream(inputStream) {

    private var bytesRead = 0L

    override fun read(): Int = super.read().also { if (it >= 0) advance(1) }

    override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) advance(it.toLong()) }

    override fun skip(n: Long): Long = super.skip(n).also { if (it > 0) advance(it) }

    private fun advance(count: Long) {
        bytesRead += count
        onProgress(bytesRead)
    }
}
