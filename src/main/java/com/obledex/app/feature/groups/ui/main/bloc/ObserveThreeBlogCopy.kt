/*
 * Update lambda that sets the blog of a Loaded state, possibly to null, and leaves its other
 * fields unchanged.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.feature.news.domain.models.Blog

private class ObserveThreeBlogCopy(
    private val blog: Blog?
) : suspend GroupsState.Loaded.() -> GroupsState {

    override suspend fun invoke(p1: GroupsState.Loaded): GroupsState {
        return p1.copy(blog = blog)
    }
}
