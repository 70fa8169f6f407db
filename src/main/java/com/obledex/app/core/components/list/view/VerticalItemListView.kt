/*
 * Lays items out in a vertical list whose scroll behaviour, reverse order, item animator and
 * bottom spacing come from styled attributes. The constructor reads these first, then builds the
 * layout manager and decoration from the resulting reverseLayout. onItemsCommitted keeps the
 * decoration's ItemList in step with the items being shown.
 */
package com.obledex.app.core.components.list.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.android.mvvm.ListViewMappings
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.eloLogger
import com.obledex.app.ui.foundation.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext

class VerticalItemListView : AbstractItemListView, KoinComponent {

    private val logger: Logger by eloLogger()

    private val decoration: VerticalItemListDecoration

    @JvmOverloads
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {

        decoration = VerticalItemListDecoration(context)

        if (GlobalContext.getOrNull() != null) {
            super.mapping = get<ListViewMappings>()["vertical"]
        }

        if (attrs != null) {
            val typedAttr = context.obtainStyledAttributes(attrs, R.styleable.VerticalItemListView, defStyleAttr, 0)
            typedAttr.run {
                try {
                    scrollBehavior = getString(R.styleable.VerticalItemListView_scrollBehavior)

                    reverseLayout = getBoolean(R.styleable.VerticalItemListView_reverseLayout, false)

                    // the item animator is given as a class name and created by reflection
                    getString(R.styleable.VerticalItemListView_itemAnimator)?.let {
                        // The as? cast gives null when the named class is not an ItemAnimator,
                        // which leaves the list with no animator; a class that does not exist
                        // throws ClassNotFoundException out of the constructor.
                        itemAnimator = Class.forName(it).newInstance() as? RecyclerView.ItemAnimator
                    }

                    // Falls back to -1 when the attribute is absent.
                    decoration.spacingBottom = getDimensionPixelSize(R.styleable.VerticalItemListView_spacingBottom, -1)
                } finally {
                    recycle()
                }
            }
        }

        // This runs after the attributes are read so the decoration and the layout manager both
        // get the styled value; the layout manager takes it as a constructor argument.
        decoration.reverseLayout = reverseLayout
        layoutManager = ItemLinearLayoutManager(context, LinearLayoutManager.VERTICAL, reverseLayout)

        addItemDecoration(decoration)
    }

    override fun onItemsCommitted(items: ItemList?) {
        // Swaps in the committed list, so the decoration's size and divider lookups follow the
        // newest items.
        decoration.itemList = items
    }
}
