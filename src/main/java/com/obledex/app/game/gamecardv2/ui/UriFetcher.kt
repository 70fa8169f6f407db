/*
 * This Coil Fetcher serves images only from the image loader's disk cache. It looks up the
 * request's diskCacheKey after passing it through cacheKey(). It returns null when there is no
 * key, no disk cache or no cached entry.
 */
package com.obledex.app.game.gamecardv2.ui

import android.net.Uri
import android.webkit.MimeTypeMap
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import com.obledex.app.core.logging.EloLogger

private class UriFetcher(
    val data: Uri,
    val options: Options,
    val imageLoader: ImageLoader,
) : Fetcher {
    private val logger = EloLogger()

    override suspend fun fetch(): FetchResult? {
        val diskCacheKey = options.diskCacheKey ?: return null
        val diskCache = imageLoader.diskCache ?: return null

        val cacheKey = diskCacheKey.cacheKey()
        logger.debug { "fetch: diskCacheKey=$diskCacheKey -> $cacheKey" }

        // A found snapshot becomes the ImageSource's closeable, so closing the source releases it.
        // The MIME type is always reported as image/png.
        val snapshot = diskCache[cacheKey] ?: return null
        logger.debug { "fetch: diskCacheKey=$diskCacheKey -> got snapshot for $cacheKey; reading from ${snapshot.data}" }


        // Return the file from the disk cache.
        return SourceResult(
            source = ImageSource(
                file = snapshot.data,
                fileSystem = diskCache.fileSystem,
                diskCacheKey = cacheKey,
                closeable = snapshot,
            ),
            mimeType = "image/png",
            dataSource = DataSource.DISK,
        )
    }

    /**
     * Takes the text after the last dot, after the fragment, query and path are removed. For
     * example, "a/photo.JPG?x=1#top" gives "JPG". A name with no dot gives an empty extension.
     */
    private fun MimeTypeMap.getMimeTypeFromUrl(url: String?): String? {
        if (url.isNullOrBlank()) return null
        val fileName = url
            .substringBeforeLast('#')
            .substringBeforeLast('?')
            .substringAfterLast('/')
            .substringAfterLast('.', "")
        return getMimeTypeFromExtension(fileName)
    }
}
