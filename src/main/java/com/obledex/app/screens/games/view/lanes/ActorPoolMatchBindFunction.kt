/*
 * Binds an actor pool matches row by giving its created view a click listener; setOnClickListener
 * replaces the old listener, so each bind leaves one that holds the newly bound item.
 */
package com.obledex.app.screens.games.view.lanes

import com.obledex.app.core.android.recyclerview.dsl.Creator
import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.ActorPoolMatchesItem
import com.obledex.app.screens.games.view.items.ActorPoolMatchesItemView

class ActorPoolMatchBindFunction(
    private val creator: Creator<Item, ActorPoolMatchesItem, ActorPoolMatchesItemView>,
    private val matchesView: PoolMatchesItemView,
) : (ActorPoolMatchesItem) -> Unit {

    override fun invoke(item: ActorPoolMatchesItem) {
        creator.view.setOnClickListener(ActorPoolMatchClickListener(matchesView, item))
    }
}
