/*
 * Drives a news screen that shows a list of news items and, optionally, one opened article with a
 * call-to-action link. At construction it starts a load that fetches news, maps it, marks all news
 * as read, and publishes either a single empty-state entry or a sorted list, reopening the article
 * whose blog id came in the navigation args. User actions go through reduce, which returns the
 * next state at once and launches side effects (marking read, opening links, refreshing) on the
 * view model's coroutine scope. loadingJob is reassigned by each refresh.
 */
package com.obledex.app.feature.news.screen.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NewsArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.replaceWith
import com.obledex.app.feature.news.domain.models.NewsArticleItem
import com.obledex.app.feature.news.domain.models.NewsItem
import com.obledex.app.feature.news.domain.repository.NewsManager
import com.obledex.app.feature.news.mappers.NewsItemMapper
import com.obledex.app.ui.foundation.R
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class NewsViewModel(
    destination: NavigationDestination,
    private val navigation: EloNavigation,
    private val newsManager: NewsManager,
    private val newsItemMapper: NewsItemMapper,
    private val context: Context,
    private val eloActivity: EloActivity
) : AbstractStateReducerFlowViewModel<NewsState, Any>(NewsState()), ScreenViewModel {

    private val logger = EloLogger()
    /**
     * Null when the destination carries no NewsArgs, in which case no article is opened after
     * loading.
     */
    private val args = destination.args as? NewsArgs
    private val locale = Locale.getDefault()

    /** Active job loading news data */
    private var loadingJob: Job? by AutoCancelJobDelegate()

    init {
        loadingJob = coroutineScope.launch {
            loadNews(articleId = args?.id)
        }
    }

    override fun reduce(state: NewsState, event: Any): NewsState {
        val newState = when (event) {
            is NewsAction.BackClicked -> {
                // With an article open, back only closes it and clears the CTA, so leaving from an
                // article takes two back presses.
                if (state.article == null) {
                    navigation.goBack()
                    state
                } else {
                    // if an article is selected, remove it
                    state.copy(article = null, ctaHeadline = null, ctaLink = null)
                }
            }

            is NewsAction.NewsItemClicked -> {
                // mark as read
                coroutineScope.launch {
                    // Runs asynchronously; the new state below is returned without waiting for the
                    // read mark to be stored.
                    newsManager.markNewsAsRead(
                        locale = locale,
                        newsIds = listOf(event.item.blog.id)
                    )
                }
                // show the item and update it in the list
                val updatedItems = state.newsItems.toMutableList().replaceWith {
                    // The lambda gives a copy of the clicked item with lastUpdate set to now, and
                    // null for every other entry.
                    if (it is NewsItem && it.id == event.item.id) {
                        it.copy(
                            blog = it.blog.copy(lastUpdate = Date())
                        )
                    } else {
                        null
                    }
                }
                val article = with(event.item) {
                    NewsArticleItem(
                        blog = blog,
                        content = content,
                        tags = tags,
                        creationDate = creationDate,
                        creator = creator
                    )
                }
                // The list is re-sorted because the new lastUpdate is the sort key for items
                // without a startDate, so such an item can move up.
                state.copy(
                    newsItems = sortNewsItems(updatedItems),
                    article = listOf(article),
                    ctaHeadline = article.ctaHeadline,
                    ctaLink = article.ctaLink
                )
            }

            is NewsAction.CtaClicked -> {
                // With no CTA link in the state, the click does nothing.
                state.ctaLink?.let { link ->
                    coroutineScope.launch(Dispatchers.Main) {
                        // Links starting with the survey prefix are not opened here; any other
                        // link is handed to the system as an ACTION_VIEW intent.
                        if (!link.startsWith("elo-games://actions/start_survey?id=")) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            try {
                                intent.data = Uri.parse(link)
                                // If no activity is attached, the intent is not started and
                                // nothing is logged.
                                eloActivity.activity?.startActivity(intent)
                            } catch (e: Throwable) {
                                // A failure to parse the link or to start the activity is only
                                // logged, and the state stays unchanged.
                                logger.warn(e) { "unable to start activity for CTA $link" }
                            }
                        }
                    }
                }
                state
            }

            is NewsAction.Refresh -> {
                // The article id is read from the state as it was when the event arrived, so after
                // the refresh the same article is reopened if it is still in the list.
                loadingJob = coroutineScope.launch {
                    newsManager.refresh()

                    // show the same news article again
                    loadNews(
                        articleId = (state.article?.firstOrNull() as? NewsArticleItem)?.blog?.id
                    )
                }
                // isRefreshing is cleared again by loadNews when its updateState runs.
                state.copy(isRefreshing = true)
            }

            else -> state
        }
        return newState
    }

    /**
     * Always reports the back press as handled; leaving the screen happens through
     * navigation.goBack in reduce.
     */
    override fun handleBack(): Boolean {
        handleEvent(NewsAction.BackClicked)
        return true
    }

    override fun saveState(): Any? {
        return super<ScreenViewModel>.saveState()
    }

    private suspend fun loadNews(articleId: Long?) {
        val newsItems = newsManager.listNews(Locale.getDefault())
        val news = newsItemMapper(newsItems)
        // mark all news as read
        newsManager.markNewsAsRead(locale = locale)
        // If the id is not in the loaded list, newsArticle is null, and the non-empty branch below
        // clears any open article and CTA.
        val articleToDisplay = articleId?.let { id ->
            news.firstOrNull { it.blog.id == id }
        }
        val newsArticle = articleToDisplay?.let {
            NewsArticleItem(
                blog = it.blog,
                content = it.content,
                tags = it.tags,
                creationDate = it.creationDate,
                creator = it.creator
            )
        }
        when {
            // This branch leaves article and the CTA fields as they were.
            news.isEmpty() -> {
                updateState {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        newsItems = listOf(
                            EmptyState(
                                headline = context.getString(R.string.groups_elo_news_empty_state_headline),
                                subline = context.getString(R.string.groups_elo_news_empty_state_subline)
                            )
                        )
                    )
                }
            }

            else -> {
                updateState {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        newsItems = sortNewsItems(news),
                        article = newsArticle?.let { listOf(it) },
                        ctaHeadline = newsArticle?.ctaHeadline,
                        ctaLink = newsArticle?.ctaLink
                    )
                }
            }
        }
    }

    private fun sortNewsItems(items: List<Any>): List<Any> {
        return items.sortedWith(comparator)
    }

    /**
     * Sorts by a descending key: unread items of blog type 2 come first (key Long.MAX_VALUE), then
     * items by time, newest first, and the empty state last (key 0). For example, startDate keys
     * of 500 and 900 put the 900 item first.
     */
    private val comparator = compareByDescending<Any> {
        when {
            it !is NewsItem ->
                // empty state
                0L

            // Only blogs of type 2 with no readTime get the top key; other unread items are placed
            // by time.
            it.blog.blogType == 2 && it.blog.readTime == null ->
                // not yet read => top
                Long.MAX_VALUE

            else ->
                // otherwise by start date (or if not defined by last update)
                it.blog.startDate?.time ?: it.blog.lastUpdate.time
        }
    }.thenByDescending {
        // then by id, descending
        (it as? NewsItem)?.blog?.id ?: 0L
    }
}
