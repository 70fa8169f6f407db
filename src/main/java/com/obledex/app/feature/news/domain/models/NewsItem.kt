package com.obledex.app.feature.news.domain.models

import com.obledex.app.core.business.user.User

/**
 * One row of the news list: a [Blog] with what the list shows of it.
 */
data class NewsItem(
    val blog: Blog,
    val content: CharSequence,
    val subline: String,
    val tags: List<String>?,
    val creationDate: String,
    val creator: User?,
    /**
     * Not read yet on this device.
     */
    val isNew: Boolean = blog.readTime == null,
    val onClicked: ((NewsItem) -> Unit)? = null,
    val id: String = "news-${blog.id}",
) {
    /**
     * Only layoutType 1 selects the small layout.
     */
    val isSmallLayout = blog.layoutType == 1
}
