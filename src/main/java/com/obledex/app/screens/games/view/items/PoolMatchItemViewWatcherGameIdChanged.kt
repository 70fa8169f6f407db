/*
 * Returns true when the two items' game packages have different ids, compared by equality.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.screens.games.model.PoolMatchItem

private object PoolMatchItemViewWatcherGameIdChanged : (PoolMatchItem, PoolMatchItem) -> Boolean
{
    override fun invoke(s1: PoolMatchItem, s2: PoolMatchItem) = s1.gamePackage.id != s2.gamePackage.id
}
