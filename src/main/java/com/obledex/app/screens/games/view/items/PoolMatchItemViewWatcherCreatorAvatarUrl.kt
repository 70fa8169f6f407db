/*
 * Selects the creator's avatar URL from an item; it may be null.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.screens.games.model.PoolMatchItem

private object PoolMatchItemViewWatcherCreatorAvatarUrl : (PoolMatchItem) -> String?
{
    override fun invoke(it: PoolMatchItem) = it.creatorUser.avatarURL
}
