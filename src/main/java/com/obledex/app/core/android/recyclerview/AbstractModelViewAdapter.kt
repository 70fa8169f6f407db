/*
 * Adapter for Item models that wraps views from onCreateView in ModelViewHolders and keeps
 * boundViewHolders, a map from each bound item id to its holder. On bind, the holder's old key is
 * dropped before the new one is stored. On recycle, the key is removed only if it still maps to
 * that holder. onBind gets the item after a bind and null after a recycle.
 */
package com.obledex.app.core.android.recyclerview

import android.view.View
import android.view.ViewGroup
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey

abstract class AbstractModelViewAdapter : AbstractListAdapter<Item, ModelViewHolder>(
    DefaultItemCallback(),
) {

    /**
     * View holders that are currently bound, keyed by item id.
     */
    val boundViewHolders = HashMap<ItemKey, ModelViewHolder>()

    fun clear() {
        boundViewHolders.values.forEach { it.unbind() }
        boundViewHolders.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
        return ModelViewHolder(onCreateView(parent, viewType))
    }

    override fun onBindViewHolder(holder: ModelViewHolder, position: Int) {
        val id = holder.getItemKey()
        if (id != null) {
            boundViewHolders.remove(id)
        }

        val item = getItem(position) ?: return
        holder.bind(item)
        boundViewHolders[item.id] = holder

        onBind(holder.itemView, item)
    }

    override fun onViewRecycled(holder: ModelViewHolder) {
        val id = holder.getItemKey()
        // An identity check is needed because the id may already have been rebound to another
        // holder, and removing it would drop that newer entry.
        if (id != null && boundViewHolders[id] === holder) {
            boundViewHolders.remove(id)
        }

        holder.unbind()

        onBind(holder.itemView, null)
    }

    override fun dispose() {
        super.dispose()
        // Holders still bound at dispose time are unbound and the map is emptied.
        clear()
    }

    abstract fun onCreateView(parent: ViewGroup, viewType: Int): View

    open fun onBind(view: View, item: Item?) {
    }
}
