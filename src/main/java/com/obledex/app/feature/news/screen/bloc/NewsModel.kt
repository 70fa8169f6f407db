/*
 * Drives the news screen's state: loading a sorted news list, opening one article in place of the
 * list, and handling back, refresh and call-to-action clicks. Both start and refresh run loadNews,
 * which fetches, maps, marks everything read and writes the list, or an empty state, into
 * NewsState through updateState. Each mapped item's click sends NewsItemClicked back through the
 * output channel, so clicks re-enter onAction. The open article lives in the article, headline and
 * CTA fields, and back or a CTA click reads those fields to decide what to do.
 */
package com.obledex.app.feature.news.screen.bloc

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.list.model.itemList
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NewsArgs
import com.obledex.app.core.drawable.UrlImage
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.mvi.AbstractSideEffect
import com.obledex.app.core.mvi.CommonAction
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.TextBuilder
import com.obledex.app.feature.news.R
import com.obledex.app.feature.news.domain.models.NewsItem
import com.obledex.app.feature.news.domain.repository.NewsManager
import com.obledex.app.feature.news.mappers.NewsItemMapper
import com.obledex.app.feature.news.screen.model.NewsArticleItem
import com.instabug.survey.Surveys
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Manages an overview of the latest news.
 *
 * News items are loaded from [NewsManager] and mapped by [NewsItemMapper].
 * `onStart` it creates a coroutine job that loads the news items and marks them as read.
 * If no items are found it tells the views to show an [EmptyState].
 * Whenever a news item is clicked, it switches to a [NewsArticleItem] instead of showing the news items list.
 * When back is pressed the state is switched back to the list.
 *
 */
@Suppress("TooManyFunctions")
internal class NewsModel(
    private val args: NewsArgs?
) : AbstractSideEffect<NewsState, Any>(), KoinComponent {

    private val logger = EloLogger()

    /**
     * Dependencies are resolved from Koin once, when the model is constructed, so they must be
     * registered before NewsModel is created.
     */
    private val navigation: EloNavigation = get()
    private val newsManager: NewsManager = get()
    private val userManager: UserManager = get()
    private val textBuilder: TextBuilder = get()
    private val newsItemMapper: NewsItemMapper = get()
    private val context: Context = get()

    /**
     * Captured once at construction and used for every markNewsAsRead call; listing in loadNews
     * reads the default locale again instead.
     */
    private val locale = Locale.getDefault()

    /**
     * Both onStart and Refresh store their loading coroutine here; the click-time read report is
     * launched separately and is not held in this field.
     */
    private var loadingJob: Job? by AutoCancelJobDelegate()

    override fun CoroutineScope.onStart(output: SendChannel<Any>) {
        loadingJob = launch {
            loadNews(output)
        }
    }

    override fun CoroutineScope.onAction(
        oldState: NewsState,
        newState: NewsState,
        action: Any,
        output: SendChannel<Any>
    ) {
        when (action) {
            is NewsAction.Refresh -> {
                // The loading flag is raised first; loadNews later clears the state with the two
                // positional false arguments once the list is written.
                updateState(output) {
                    it.copy(
                        loading = true
                    )
                }

                loadingJob = launch {
                    // The refresh must finish before loadNews lists, so the list reflects the
                    // refreshed data.
                    newsManager.refresh()

                    loadNews(output)
                }
            }

            is CommonAction.BackClicked -> {
                // With no open article, back leaves the screen; otherwise it only closes the
                // article and restores the default headline and empty CTA fields.
                if (newState.article == null) {
                    navigation.goBack()
                } else {
                    updateState(output) {
                        it.copy(
                            headline = textBuilder.string(R.string.groups_elo_news_name),
                            article = null,
                            ctaHeadline = null,
                            ctaLink = null
                        )
                    }
                }
            }

            is NewsAction.NewsItemClicked -> {
                // report that the news item is now read
                launch {
                    newsManager.markNewsAsRead(locale, listOf(action.item.blog.id))
                }

                updateState(output) { state ->
                    var newsItems = state.newsItems
                    // The item is matched by its list id, not by blog id; if it is missing or is
                    // not a NewsItem, the list is kept as is but the article still opens.
                    val index = newsItems.indexOfFirst { it.id == action.item.id }
                    if (index >= 0) {
                        (newsItems[index] as? NewsItem)?.let { newsItem ->
                            newsItems = newsItems.toMutableList().apply {
                                set(
                                    index,
                                    newsItem.copy(
                                        blog = newsItem.blog.copy(
                                            lastUpdate = Date()
                                        )
                                    )
                                )
                            }
                        }
                    }
                    // The article is built from the clicked action's item, so it opens even when
                    // the list entry was not found.
                    val article = NewsArticleItem(
                        action.item.blog,
                        action.item.content,
                        action.item.tags,
                        action.item.creationDate,
                        action.item.creator
                    )
                    // Only lastUpdate changes, so the item moves only when it has no startDate.
                    // For example, a type 1 item with no startDate jumps above older dated items,
                    // but still ranks below unread type 2 items, because readTime is unchanged.
                    state.copy(
                        newsItems = sortNewsItems(newsItems),
                        article = article.itemList,
                        headline = action.item.blog.headline,
                        ctaHeadline = article.ctaHeadline,
                        ctaLink = article.ctaLink
                    )
                }
            }

            is NewsAction.CtaClicked -> {
                // a click without a CTA link does nothing
                val ctaLink = newState.ctaLink ?: return

                // The CTA runs on the main dispatcher because it may start an activity or show a
                // survey.
                launch(Dispatchers.Main) {
                    val campaignPrefix = "elo-games://actions/start_survey?id="
                    if (ctaLink.startsWith(campaignPrefix)) {
                        val idStart = campaignPrefix.length
                        val campaignId = ctaLink.substring(idStart)
                        Surveys.showSurvey(campaignId)
                    } else {
                        val cta = Intent(Intent.ACTION_VIEW)
                        try {
                            cta.data = Uri.parse(ctaLink)
                            val activity: EloActivity = get()
                            // If the activity has no context, nothing starts and nothing is
                            // logged; a link that cannot be handled throws and is only logged.
                            activity.context?.startActivity(cta)
                        } catch (e: Throwable) {
                            logger.warn(e) { "unable to start activity for CTA $ctaLink" }
                        }
                    }
                }
            }
        }
    }

    // unread items of blog type 2 come first, then the newest by start date or last update, then by id
    private fun sortNewsItems(items: List<Item>): List<Item> {
        return items.sortedWith(
            compareByDescending<Item> {
                when (val item = it as? NewsItem) {
                    // Entries that are not NewsItem, such as an EmptyState, get key 0 and sink
                    // below dated items.
                    null -> 0L
                    else -> {
                        if (item.blog.blogType == 2) {
                            if (item.blog.readTime == null) {
                                // Long.MAX_VALUE places every unread type 2 item above all others;
                                // among several of them the blog id decides.
                                Long.MAX_VALUE
                            } else {
                                item.blog.startDate?.time ?: item.blog.lastUpdate.time
                            }
                        } else {
                            item.blog.startDate?.time ?: item.blog.lastUpdate.time
                        }
                    }
                }
            }.thenByDescending { (it as? NewsItem)?.blog?.id ?: 0L }
        )
    }

    private suspend fun loadNews(output: SendChannel<Any>) {
        val locale = Locale.getDefault()
        // Each item's onClick is replaced so a click sends NewsItemClicked into this model;
        // trySend does not suspend.
        val items = newsItemMapper(newsManager.listNews(locale))
            .map { it.copy(onClick = { item -> output.trySend(NewsAction.NewsItemClicked(item)) }) }

        // Without a list of ids, all news is marked read once the list has been fetched.
        newsManager.markNewsAsRead(this.locale)

        // When the screen was opened with a news id that is present, that article opens
        // immediately; an unknown id just shows the list.
        val articleItem =
            args?.id?.let { newsId -> items.find { item -> item.blog.id == newsId } }?.let { newsItem ->
                NewsArticleItem(
                    newsItem.blog,
                    newsItem.content,
                    newsItem.tags,
                    newsItem.creationDate,
                    newsItem.creator
                )
            }
        // An empty result replaces the list with a single EmptyState entry; the article, headline
        // and CTA fields are left as they were.
        if (items.isEmpty()) {
            updateState(output) {
                val image = UrlImage(EloEmptyStateUris.mailSent)
                val headline = context.getString(R.string.groups_elo_news_empty_state_headline)
                val subline = context.getString(R.string.groups_elo_news_empty_state_subline)
                it.copy(
                    false,
                    false,
                    newsItems = listOf(
                        EmptyState(
                            image = image,
                            headline = headline,
                            subline = subline
                        )
                    )
                )
            }
        } else {
            updateState(output) { state ->
                state.copy(
                    false,
                    false,
                    newsItems = sortNewsItems(items),
                    article = articleItem?.itemList,
                    headline = articleItem?.blog?.headline
                        ?: textBuilder.string(R.string.groups_elo_news_name),
                    ctaHeadline = articleItem?.ctaHeadline,
                    ctaLink = articleItem?.ctaLink
                )
            }
        }
    }

}
