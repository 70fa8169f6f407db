/*
 * Returns true when either scoring differs by equality or the game package is a different object;
 * an equal but new package instance also counts.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.screens.games.model.PoolMatchItem

private object PoolMatchItemViewWatcherItemChanged : (PoolMatchItem, PoolMatchItem) -> Boolean
{
    override fun invoke(s1: PoolMatchItem, s2: PoolMatchItem): Boolean =
        s1.creatorScoring != s2.creatorScoring ||
                s1.actorScoring != s2.actorScoring ||
                s1.gamePackage !== s2.gamePackage
}
