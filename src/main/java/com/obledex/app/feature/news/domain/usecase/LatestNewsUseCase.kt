package com.obledex.app.feature.news.domain.usecase

import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.feature.news.domain.models.Blog
import com.obledex.app.feature.news.domain.repository.NewsManager
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest

/**
 * The newest blog not read yet in the activity's language, or null when every blog has been read;
 * follows the stored news and the locale.
 */
class LatestNewsUseCase(
    private val newsManager: NewsManager,
    private val eloActivity: EloActivity,
) {
    @OptIn(ExperimentalCoroutinesApi::class)
    operator fun invoke(): Flow<Blog?> =
        combine(eloActivity.configuration.map { it.locale }.distinctUntilChanged(), newsManager.news) { locale, _ -> locale }
            .mapLatest { locale ->
                newsManager.listNews(locale)
                    .filter { it.readTime == null }
                    .maxWithOrNull(compareBy<Blog> { it.effectiveStartDate }.thenBy { it.id })
            }
            .distinctUntilChanged()
}
