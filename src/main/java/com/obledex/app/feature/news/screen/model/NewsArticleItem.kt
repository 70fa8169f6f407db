/*
 * Wraps a Blog as a list item, together with its text, tags, creation date and creator, and
 * derives layout and call-to-action values from the blog. Its id is built from the blog id, and it
 * reports equal content only when both items are articles with the same readTime and lastUpdate.
 */
package com.obledex.app.feature.news.screen.model

import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.feature.news.domain.models.Blog

internal data class NewsArticleItem(
    val blog: Blog,
    val content: CharSequence,
    val tags: List<String>?,
    val creationDate: CharSequence,
    val creator: User?,
    override val id: ItemKey = itemKey("article-${blog.id}"),
) : Item {

    /**
     * Only a layoutType of exactly 1 gives true, and the value is computed once at construction,
     * whereas the getters below reread the details map on each access.
     */
    val isSmallLayout = blog.layoutType == 1

    val ctaHeadline: CharSequence?
        get() = blog.details?.get("ctaHeadline") as? String

    val ctaLink: String?
        get() = blog.details?.get("ctaLinkAndroid") as? String

    /**
     * Both details entries must exist and be Strings, because a value of any other type becomes
     * null through the as? cast.
     */
    val isCtaVisible: Boolean
        get() = ctaHeadline != null && ctaLink != null

    /**
     * Changes to headline, content, tags or creator alone do not make this return false.
     */
    override fun isContentTheSame(other: Item) =
        other is NewsArticleItem
                && other.blog.readTime == blog.readTime
                && other.blog.lastUpdate == blog.lastUpdate
}
