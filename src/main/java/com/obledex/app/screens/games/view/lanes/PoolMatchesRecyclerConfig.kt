/*
 * Registers three row kinds in a recycler Config: start entries, pool matches and actor pool
 * matches. Each kind links a model class to a view type id, and that id to a RowSpec whose create
 * function builds and binds the row's view. Every create function gets the same parent view, so
 * all rows send their clicks to it.
 */
package com.obledex.app.screens.games.view.lanes

import android.content.Context
import com.obledex.app.core.android.recyclerview.dsl.Config
import com.obledex.app.core.android.recyclerview.dsl.RowSpec
import com.obledex.app.core.models.list.Item
import com.obledex.app.screens.games.model.ActorPoolMatchesItem
import com.obledex.app.screens.games.model.PoolMatchItem
import com.obledex.app.screens.games.model.StartMatchItem
import com.obledex.app.screens.games.view.items.ActorPoolMatchesItemView
import com.obledex.app.screens.games.view.items.PoolMatchItemView

class PoolMatchesRecyclerConfig(
    private val context: Context,
    private val matchesView: PoolMatchesItemView,
) : (Config<Item>) -> Unit {

    // Each row type is registered under the next free view type id.
    override fun invoke(adopt: Config<Item>) {
        val startMatchSpec = RowSpec<Item, StartMatchItem, StartMatchItemView>()
        startMatchSpec.create(StartMatchCreateFunction(context, matchesView))
        // The id is the map's current size, so on an empty config the three kinds get 0, 1 and 2;
        // the order of these blocks sets those numbers.
        val startMatchType = adopt.viewTypes.size
        adopt.viewTypes.put(StartMatchItem::class, startMatchType)
        adopt.rowSpecs.put(startMatchType, startMatchSpec)

        val poolMatchSpec = RowSpec<Item, PoolMatchItem, PoolMatchItemView>()
        poolMatchSpec.create(PoolMatchCreateFunction(context, matchesView))
        val poolMatchType = adopt.viewTypes.size
        adopt.viewTypes.put(PoolMatchItem::class, poolMatchType)
        adopt.rowSpecs.put(poolMatchType, poolMatchSpec)

        val actorPoolMatchSpec = RowSpec<Item, ActorPoolMatchesItem, ActorPoolMatchesItemView>()
        actorPoolMatchSpec.create(ActorPoolMatchCreateFunction(context, matchesView))
        val actorPoolMatchType = adopt.viewTypes.size
        adopt.viewTypes.put(ActorPoolMatchesItem::class, actorPoolMatchType)
        adopt.rowSpecs.put(actorPoolMatchType, actorPoolMatchSpec)
    }
}
