package com.obledex.app.core.utils

/**
 * What a link shows: its page's title, description and images, or Error when it couldn't be read.
 */
sealed class LinkPreview {

    data class Success(
        val url: String,
        val domain: String?,
        val title: String?,
        val description: String?,
        val image: String?,
        val favIcon: String?,
        val circularImage: Boolean = false,
    ) : LinkPreview()

    object Error : LinkPreview()
}
