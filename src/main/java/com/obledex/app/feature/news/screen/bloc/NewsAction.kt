/*
 * Actions the news screen sends: a refresh, a click on one news item, or the call-to-action click.
 */
package com.obledex.app.feature.news.screen.bloc

import com.obledex.app.feature.news.domain.models.NewsItem

internal sealed class NewsAction {
    object Refresh : NewsAction()
    data class NewsItemClicked(val item: NewsItem) : NewsAction()
    object CtaClicked : NewsAction()
}
