/*
 * Turns blogs into NewsItems in their original order. It collects the distinct creator ids, loads
 * those users in one call, and formats each blog's start date with the medium date style of the
 * first configured locale. Creators that fail to load are left out instead of failing the list.
 */
package com.obledex.app.feature.news.mappers.impl

import android.content.res.Resources
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.news.domain.models.Blog
import com.obledex.app.feature.news.domain.models.NewsItem
import com.obledex.app.feature.news.mappers.NewsItemMapper
import java.text.DateFormat
import kotlin.coroutines.cancellation.CancellationException

/**
 * Maps blogs to [NewsItem]s with their creators (looked up by [UserManager]) and their start date
 * written in the current locale.
 */
internal class DefaultLoadNewsItemsUseCase(
    private val userManager: UserManager,
    private val resources: Resources,
) : NewsItemMapper {

    private val logger = EloLogger()

    override suspend fun invoke(blogs: List<Blog>): List<NewsItem> {
        // toSet keeps each creator id once, so three blogs by one creator ask for one user.
        val creatorIds = blogs.mapNotNull { it.creatorId }.toSet()
        val creators = try {
            // No lookup is made when no blog has a creator.
            if (creatorIds.isEmpty()) emptyMap() else userManager.usersByUserId(creatorIds).associateBy { it.userId }
        } catch (error: Throwable) {
            // Cancellation is rethrown rather than treated as a failed lookup.
            if (error is CancellationException) throw error
            // Without the creators the news are still shown.
            logger.warn(error) { "unable to load news creators" }
            emptyMap()
        }
        // One formatter serves every blog of this call.
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, resources.configuration.locales[0])
        // The subline falls back to the content, and the creator is null when a blog has no
        // creator id or that user was not loaded.
        return blogs.map { blog ->
            NewsItem(
                blog = blog,
                content = blog.content,
                subline = blog.subline ?: blog.content,
                tags = blog.tags,
                creationDate = dateFormat.format(blog.effectiveStartDate),
                creator = blog.creatorId?.let { creators[it] },
            )
        }
    }
}
