/*
 * Reports two pool match items as changed when the package id or match id differ, or when settings
 * is a different object instance.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.screens.games.model.PoolMatchItem

object PoolMatchItemDiff : Function2<PoolMatchItem, PoolMatchItem, Boolean> {

    override fun invoke(
        old: PoolMatchItem,
        new: PoolMatchItem
    ) =
        old.gamePackage.id != new.gamePackage.id ||
            old.matchId != new.matchId ||
            old.settings !== new.settings
}
