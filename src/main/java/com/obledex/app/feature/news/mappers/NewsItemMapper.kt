package com.obledex.app.feature.news.mappers

import com.obledex.app.feature.news.domain.models.Blog
import com.obledex.app.feature.news.domain.models.NewsItem

/**
 * Turns blogs into the rows of the news list, in the same order.
 */
fun interface NewsItemMapper {
    suspend operator fun invoke(blogs: List<Blog>): List<NewsItem>
}
