/*
 * Selects the current state from a match item.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.screens.games.model.PoolMatchItem

private object PoolMatchItemViewWatcherStateProperty : (PoolMatchItem) -> PoolMatchItem.State
{
    override fun invoke(item: PoolMatchItem) = item.state
}
