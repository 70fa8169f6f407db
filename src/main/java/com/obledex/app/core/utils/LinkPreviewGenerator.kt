package com.obledex.app.core.utils

/**
 * Makes link previews; cached gives one already made without fetching anything.
 */
interface LinkPreviewGenerator {
    fun cached(url: String): LinkPreview?

    /**
     * Null when url is no link that can be previewed.
     */
    suspend fun create(url: String): LinkPreview?
}
