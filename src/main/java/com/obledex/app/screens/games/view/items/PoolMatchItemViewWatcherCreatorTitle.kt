/*
 * Selects the creator's title from an item; the type is nullable, so an item may have none.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.screens.games.model.PoolMatchItem

private object PoolMatchItemViewWatcherCreatorTitle : (PoolMatchItem) -> Title?
{
    override fun invoke(it: PoolMatchItem) = it.creatorTitle
}
