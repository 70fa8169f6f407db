/*
 * Immutable news screen state, starting in loading mode with no items and no call-to-action.
 */
package com.obledex.app.feature.news.screen.ui

data class NewsState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val newsItems: List<Any> = emptyList(),
    val article: List<Any>? = null,
    val ctaHeadline: CharSequence? = null,
    val ctaLink: String? = null
) {
    /**
     * Any non-null article, even an empty one, replaces newsItems.
     */
    val items = article ?: newsItems

    val isCtaVisible: Boolean
        get() = ctaHeadline != null && ctaLink != null
}
