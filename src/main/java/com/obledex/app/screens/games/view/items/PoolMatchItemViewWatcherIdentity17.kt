/*
 * Returns the given item unchanged, as a selector for the whole item.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.screens.games.model.PoolMatchItem

private object PoolMatchItemViewWatcherIdentity17 : (PoolMatchItem) -> PoolMatchItem
{
    override fun invoke(it: PoolMatchItem) = it
}
