/*
 * Wraps a Blog with display-ready text, tags, date and creator, and derives layout and
 * call-to-action state from it.
 */
package com.obledex.app.feature.news.domain.models

import com.obledex.app.core.business.user.User

data class NewsArticleItem(
    val blog: Blog,
    val content: CharSequence,
    val tags: List<String>?,
    val creationDate: String,
    val creator: User?,
    val id: String = "article-${blog.id}"
) {
    val isSmallLayout = blog.layoutType == 1
    /**
     * A non-String value yields null, which hides the call to action through isCtaVisible.
     */
    val ctaHeadline get() = blog.details?.get(DetailsAttributes.CTA_HEADLINE) as? String?
    val ctaLink get() = blog.details?.get(DetailsAttributes.CTA_LINK_ANDROID) as? String?
    val isCtaVisible get() = ctaHeadline != null && ctaLink != null
}
