/*
 * Closed set of news screen user events; only NewsItemClicked carries data, the tapped NewsItem.
 */
package com.obledex.app.feature.news.screen.ui

import com.obledex.app.feature.news.domain.models.NewsItem

sealed class NewsAction {

    object BackClicked : NewsAction()

    data class NewsItemClicked(val item: NewsItem) : NewsAction()

    object Refresh : NewsAction()

    object CtaClicked : NewsAction()
}
