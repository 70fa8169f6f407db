/*
 * Returns true when the two items' creator usernames differ by equality, not by reference.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.screens.games.model.PoolMatchItem

private object PoolMatchItemViewWatcherCreatorUsernameChanged : (PoolMatchItem, PoolMatchItem) -> Boolean
{
    override fun invoke(s1: PoolMatchItem, s2: PoolMatchItem) = s1.creatorUser.username != s2.creatorUser.username
}
