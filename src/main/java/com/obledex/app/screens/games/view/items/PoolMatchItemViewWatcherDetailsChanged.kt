/*
 * Returns true when the premium flag, opponent online status, last online date or reward differs
 * between the two items, compared by equality.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.screens.games.model.PoolMatchItem

private object PoolMatchItemViewWatcherDetailsChanged : (PoolMatchItem, PoolMatchItem) -> Boolean
{
    override fun invoke(s1: PoolMatchItem, s2: PoolMatchItem): Boolean =
        s1.isPremium != s2.isPremium ||
                s1.opponentIsOnline != s2.opponentIsOnline ||
                s1.lastOnlineDate != s2.lastOnlineDate ||
                s1.reward != s2.reward
}
