/*
 * Keys looked up in Blog.details; NewsArticleItem reads both CTA keys.
 */
package com.obledex.app.feature.news.domain.models

object DetailsAttributes {
    const val CTA_HEADLINE = "ctaHeadline"
    const val CTA_LINK_ANDROID = "ctaLinkAndroid"
    const val TAGS = "tags"
}
