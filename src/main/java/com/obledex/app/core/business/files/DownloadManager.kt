/*
 * Fetches a url into a destination file, optionally transformed, and returns the resulting file.
 */
package com.obledex.app.core.business.files

import java.io.File

interface DownloadManager {
    suspend fun load(url: String, destination: File, transform: ((File) -> File)? = null): File
}
