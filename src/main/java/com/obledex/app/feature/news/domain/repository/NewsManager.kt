package com.obledex.app.feature.news.domain.repository

import com.obledex.app.feature.news.domain.models.Blog
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow

/**
 * The news (blogs) of the news config file, kept on the device with their read state.
 */
interface NewsManager {

    /**
     * Every stored blog of every language; a new list after each refresh and each change of the
     * read state.
     */
    val news: StateFlow<List<Blog>>

    /**
     * Loads the news config file again and stores its blogs, keeping the read times already known.
     */
    suspend fun refresh()

    /**
     * The blogs of the [locale]'s language (and those without a language) that this app may show.
     */
    suspend fun listNews(locale: Locale): List<Blog>

    /**
     * The blog with the given [id] among [listNews], or null.
     */
    suspend fun getNewsById(locale: Locale, id: Long): Blog?

    /**
     * Marks the blogs with the given ids as read now; all blogs of [listNews] when [newsIds] is null.
     */
    suspend fun markNewsAsRead(locale: Locale, newsIds: List<Long>? = null)

    /**
     * Clears the read time of every blog of [listNews].
     */
    suspend fun markNewsAsUnread(locale: Locale)
}
