/*
 * Hosts a RecyclerView whose adapter is built on demand from mapping, controllerMapping and
 * lifecycleOwner: an EndlessItemListAdapter when endless is true, and an ItemListAdapter
 * otherwise. Changing any of these properties or endless drops the adapter, and the next read of
 * listAdapter rebuilds it. Lists arrive through items or submit. After each commit,
 * onItemsCommitted runs and then performAutoScroll applies scrollBehavior.
 */
package com.obledex.app.core.components.list.view

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.obledex.app.core.android.mvvm.ListViewMapping
import com.obledex.app.core.android.mvvm.ViewControllerMapping
import com.obledex.app.core.android.recyclerview.ItemListAdapter
import com.obledex.app.core.components.list.model.ExpandableItemList
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.components.list.model.firstOrNull
import com.obledex.app.core.components.list.model.lastOrNull
import com.obledex.app.core.models.list.Item
import org.koin.core.component.KoinComponent

abstract class AbstractItemListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), KoinComponent {
    init {
        // With change animations off, items updated in place are rebound without the cross-fade
        // RecyclerView would otherwise run.
        itemAnimator?.let { it as? SimpleItemAnimator }?.let {
            it.supportsChangeAnimations = false
        }
    }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            if (field === value) return
            field = value
            // Assigning null goes through the listAdapter setter, which disposes the old adapter
            // and detaches it; the other configuration setters follow the same pattern.
            listAdapter = null
        }

    var mapping: ListViewMapping? = null
        set(value) {
            if (field === value) return
            field = value
            listAdapter = null
        }

    var controllerMapping: ViewControllerMapping? = null
        set(value) {
            if (field === value) return
            field = value
            listAdapter = null
        }

    var reverseLayout: Boolean = false

    var endless: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            listAdapter = null
        }

    // Created lazily from the current mapping; reset whenever a configuration property changes.
    internal var listAdapter: ItemListAdapter? = null
        get() {
            // With mapping null nothing is built and swapAdapter(null) runs, so each read retries;
            // a missing lifecycleOwner throws on either path.
            if (field == null) {
                field = mapping?.let {
                    if (endless) {
                        EndlessItemListAdapter(
                            mapping = it,
                            controllerMapping = controllerMapping,
                            lifecycleOwner = lifecycleOwner!!,
                        )
                    } else {
                        ItemListAdapter(
                            mapping = it,
                            controllerMapping = controllerMapping,
                            lifecycleOwner = lifecycleOwner
                                ?: error("no lifecycle owner for $this"),
                        )
                    }
                }
                swapAdapter(field, true)
            }
            return field
        }
        set(value) {
            if (field === value) return
            // The replaced adapter is disposed before the new one, or null, is swapped in with its
            // existing views recycled.
            field?.dispose()
            field = value
            swapAdapter(value, true)
        }

    var scrollBehavior: String? = null

    /**
     * These hold the item last seen by each auto-scroll mode, so a scroll happens only when its id
     * changes; expandedItem is not cleared when items becomes null.
     */
    private var firstItem: Item? = null
    private var lastItem: Item? = null

    private var expandedItem: Item? = null

    var items: ItemList? = null
        set(value) {
            if (field === value) return
            field = value

            listAdapter.let {
                // Reading listAdapter here creates it if needed; without a mapping this throws
                // IllegalArgumentException, even when value is null.
                requireNotNull(it)
                if (value != null) {
                    it.submitList(value) { items ->
                        onItemsCommitted(items)
                        performAutoScroll(items)
                    }
                } else {
                    it.submitList(null) { items -> onItemsCommitted(items) }
                    listAdapter = null
                    firstItem = null
                    lastItem = null
                }
            }
        }

    internal open fun onItemsCommitted(items: ItemList?) {

    }

    private fun performAutoScroll(items: ItemList?) {
        if (items == null) return
        val behavior = scrollBehavior ?: return

        when (behavior) {
            "scroll_to_first" -> {
                val first = items.firstOrNull()
                if (first != null) {
                    if (firstItem?.id != first.id) {
                        smoothScrollToPosition(0)
                    }
                }
                firstItem = first
            }

            "scroll_to_last" -> {
                val last = items.lastOrNull()
                if (last != null) {
                    if (lastItem?.id != last.id) {
                        // The target is the adapter's last position, not the list's: 5 items give
                        // position 4, while the endless adapter reports Int.MAX_VALUE and gives
                        // Int.MAX_VALUE - 1.
                        val count = listAdapter?.itemCount ?: -1
                        smoothScrollToPosition(count - 1)
                    }
                }
                lastItem = last
            }

            "scroll_to_expanded" -> {
                val expandable = items as? ExpandableItemList ?: return
                // A missing index is treated as -1, which forgets the expanded item, so expanding
                // the same one again scrolls to it.
                val index = expandable.getExpandedItemIndex() ?: -1

                if (index < 0) {
                    expandedItem = null
                    return
                }

                val expanded = expandable[index]
                val current = expandedItem
                if (current == null || expanded.id != current.id) {
                    expandedItem = expanded
                    smoothScrollToPosition(index)
                }
            }
        }
    }

    fun submit(builder: suspend () -> ItemList) {
        // Without a mapping there is no adapter, so nothing is submitted and no callback runs,
        // unlike the items setter, which throws.
        listAdapter?.submit(builder) { items ->
            onItemsCommitted(items)
            performAutoScroll(items)
        }

    }

    fun dispose() {
        listAdapter = null
    }
}
