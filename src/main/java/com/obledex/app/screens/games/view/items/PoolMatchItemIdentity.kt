/*
 * Identity mapping that returns each pool match item itself, unchanged.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.screens.games.model.PoolMatchItem

object PoolMatchItemIdentity : Function1<PoolMatchItem, PoolMatchItem> {

    override fun invoke(it: PoolMatchItem) =
        it
}
