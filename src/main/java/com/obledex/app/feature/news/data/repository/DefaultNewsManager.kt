/*
 * Downloads the news config file each time the app resumes, copies over the read times already
 * stored, and replaces what the DataDao namespace holds. The news StateFlow first shows the stored
 * blogs, then every list written by refresh or by a read-state change, across all languages.
 * listNews reads the store again and keeps only the blogs of the locale's language, or those
 * without a language, that are visible now. The markNews methods change only blogs that listNews
 * returns, then publish the whole store again.
 */
package com.obledex.app.feature.news.data.repository

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.onResumedLatest
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.downloadAsString
import com.obledex.app.feature.news.domain.models.Blog
import com.obledex.app.feature.news.domain.repository.NewsManager
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Loads the news config file ([EloUrls.news], a JSON array of [Blog]s) each time the app is
 * resumed, and keeps its blogs in [DataDao] together with the read time set on this device.
 */
internal class DefaultNewsManager(
    private val applicationScope: ApplicationScope,
    private val dataDao: DataDao,
    private val httpClient: OkHttpClient,
    private val jsonUtils: JsonUtils,
    configManager: ConfigManager,
    actorsManager: ActorManager,
    private val buildConfig: EloBuildConfig,
    applicationLifecycle: ApplicationLifecycle,
    private val eloUrls: EloUrls,
) : NewsManager {

    private val logger = EloLogger()

    /**
     * Empty until the init block has read the stored news.
     */
    private val newsFlow = MutableStateFlow<List<Blog>>(emptyList())

    override val news: StateFlow<List<Blog>> get() = newsFlow

    init {
        // The namespace is initialized before the launched coroutine reads or writes it.
        dataDao.initialize(namespace = NAMESPACE, version = DATA_VERSION)
        applicationScope.launch {
            // Stored blogs are published first, so observers see them before any download has
            // finished.
            newsFlow.value = storedNews()
            applicationLifecycle.onResumedLatest { refresh() }
        }
    }

    override suspend fun refresh() {
        val blogs = try {
            // A null download is logged and ends refresh; the stored news stay as they are.
            val json = httpClient.downloadAsString(eloUrls.news) ?: return logger.warn("unable to load {}", eloUrls.news)
            jsonUtils.deserialize<List<Blog>>(json, typeOf<List<Blog>>())
        } catch (error: Throwable) {
            // Cancellation is rethrown rather than logged as a failed load.
            if (error is CancellationException) throw error
            logger.warn(error) { "unable to load news from ${eloUrls.news}" }
            return
        }
        // The config file knows no read state: the read time of a blog already stored stays.
        val readTimes = storedNews().associate { it.id to it.readTime }
        // For example, blog 7 stored with read time T and downloaded again keeps T; a new blog 9
        // gets a null read time.
        val merged = blogs.map { blog -> blog.copy(readTime = readTimes[blog.id]) }
        // Truncating first drops blogs that are no longer in the file, along with their read
        // times.
        dataDao.truncate(NAMESPACE)
        dataDao.putAll(NAMESPACE, merged.associateBy { it.id.toString() })
        newsFlow.value = merged
        logger.debug { "stored ${merged.size} news" }
    }

    /**
     * A blog without a language matches every locale, and the comparison ignores case, so "DE"
     * matches "de"; the time is read once for all blogs.
     */
    override suspend fun listNews(locale: Locale): List<Blog> {
        val now = EloClock.currentTimeMillis()
        return storedNews().filter { blog ->
            (blog.language == null || blog.language.equals(locale.language, ignoreCase = true)) &&
                blog.isVisibleForUser(now = now, isDebug = buildConfig.isDebuggable)
        }
    }

    override suspend fun getNewsById(locale: Locale, id: Long): Blog? =
        listNews(locale).firstOrNull { it.id == id }

    /**
     * Blogs already read keep their earlier time; a null id list marks every blog that listNews
     * returns.
     */
    override suspend fun markNewsAsRead(locale: Locale, newsIds: List<Long>?) {
        val readTime = Date(EloClock.currentTimeMillis())
        updateReadTime(locale) { blog ->
            if (blog.readTime == null && (newsIds == null || blog.id in newsIds)) blog.copy(readTime = readTime) else null
        }
    }

    override suspend fun markNewsAsUnread(locale: Locale) {
        updateReadTime(locale) { blog -> if (blog.readTime != null) blog.copy(readTime = null) else null }
    }

    /**
     * Stores the blogs of [listNews] that [change] gives a new copy of.
     */
    private suspend fun updateReadTime(locale: Locale, change: (Blog) -> Blog?) {
        // mapNotNull drops the blogs that change leaves alone; if none change, nothing is written
        // or published.
        val changed = listNews(locale).mapNotNull(change)
        if (changed.isEmpty()) return
        dataDao.putAll(NAMESPACE, changed.associateBy { it.id.toString() })
        // The whole store is published again, not only the changed blogs.
        newsFlow.value = storedNews()
    }

    private suspend fun storedNews(): List<Blog> = dataDao.all(NAMESPACE, typeOf<Blog>())

    private companion object {
        const val NAMESPACE = "news"
        const val DATA_VERSION = "1"
    }
}
