/*
 * Immutable state for the news screen: loading and refreshing flags, a title, either a news list
 * or one article, and optional call-to-action data.
 */
package com.obledex.app.feature.news.screen.bloc

import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.components.list.model.SectionDivider
import com.obledex.app.core.components.list.model.asItemList
import com.obledex.app.core.models.list.Item

internal data class NewsState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val title: CharSequence,
    val newsItems: List<Item> = emptyList(),
    val article: ItemList? = null,
    val ctaHeadline: CharSequence? = null,
    val ctaLink: String? = null,
) {
    /**
     * An article, when set, replaces the news list. Otherwise the news items become an ItemList
     * separated by SectionDivider.
     */
    val items = article ?: newsItems.asItemList(divider = SectionDivider)
    val isCtaVisible: Boolean
        get() = ctaHeadline != null && ctaLink != null
}
