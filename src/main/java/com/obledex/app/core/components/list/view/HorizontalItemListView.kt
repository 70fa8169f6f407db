/*
 * Lays items out in a horizontal row and hands edge spacing, between-item spacing and an optional
 * fixed width for every child to a HorizontalItemDecoration. Width, spacing and adapter state come
 * together in three places: the property setters, an adapter data observer, and a custom layout
 * manager that sets the width and per-item params on each child just before measuring it. The
 * constructor creates the decoration first and only then reads the styled attributes, because the
 * setters write into it.
 */
package com.obledex.app.core.components.list.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.android.mvvm.ListViewMappings
import com.obledex.app.core.android.widget.ItemDataObserver
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.logger
import com.obledex.app.ui.foundation.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext

class HorizontalItemListView : AbstractItemListView, KoinComponent {

    private val logger: Logger by logger()

    /**
     * The initializer does not go through the setter; only later assignments forward the value to
     * the decoration.
     */
    var spacingEdge: Int = resources.getDimensionPixelSize(R.dimen.horizontal_list_item_spacing_edge)
        set(value) {
            if (field == value) return
            field = value
            decoration.spacingEdge = value
        }

    var spacingBetween: Int = resources.getDimensionPixelSize(R.dimen.horizontal_list_item_spacing_between)
        set(value) {
            if (field == value) return
            field = value
            decoration.spacingBetween = value
        }

    /**
     * Any value of 0 or less means children keep their own width, because every use checks for a
     * value greater than 0.
     */
    var fixedItemWidth: Int = -1
        set(value) {
            if (field == value) return
            field = value
            decoration.updateSpacings(this, value)
            requestLayout()
        }

    private val decoration: HorizontalItemDecoration
    private val observer: ItemDataObserver

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        decoration = HorizontalItemDecoration(context, spacingEdge, spacingBetween)
        addItemDecoration(decoration)
        // Reruns the spacing calculation when the adapter's data changes, but only when a fixed
        // width is set and an adapter is present.
        observer = ItemDataObserver {
            if (fixedItemWidth > 0) {
                listAdapter ?: return@ItemDataObserver
                decoration.updateSpacings(this, fixedItemWidth, listAdapter!!)
                requestLayout()
            }
        }

        layoutManager = object : ItemLinearLayoutManager(context, HORIZONTAL, false) {
            // With a fixed width, this replaces the child's width before measuring, then lets the
            // decoration fill in its ItemLayoutParams for its adapter position;
            // measureChildWithMargins does the same so both measuring paths agree.
            override fun measureChild(child: View, widthUsed: Int, heightUsed: Int) {
                if (fixedItemWidth > 0) {
                    child.layoutParams.width = fixedItemWidth
                }
                listAdapter?.let { adapter ->
                    (child.layoutParams as? ItemLayoutParams)?.let {
                        decoration.updateItemLayoutParams(it, it.viewLayoutPosition, adapter)
                    }
                }

                super.measureChild(child, widthUsed, heightUsed)
            }

            override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
                if (fixedItemWidth > 0) {
                    child.layoutParams.width = fixedItemWidth
                }

                listAdapter?.let { adapter ->
                    (child.layoutParams as? ItemLayoutParams)?.let {
                        decoration.updateItemLayoutParams(it, it.viewLayoutPosition, adapter)
                    }
                }

                super.measureChildWithMargins(child, widthUsed, heightUsed)
            }
        }

        // Resolves the mapping through Koin only when a Koin context has been started, since
        // resolving without one throws.
        if (GlobalContext.getOrNull() != null) {
            super.mapping = get<ListViewMappings>()["horizontal"]
        }

        attrs ?: return
        val typedAttr = context.obtainStyledAttributes(attrs, R.styleable.HorizontalItemListView, defStyleAttr, 0)

        typedAttr.run {
            try {
                // When the attribute is absent this yields -1, which equals the current value, so
                // the setter returns early and skips the relayout.
                fixedItemWidth = getDimensionPixelSize(R.styleable.HorizontalItemListView_fixedItemWidth, -1)
                spacingEdge = getDimensionPixelSize(R.styleable.HorizontalItemListView_spacingEdge, spacingEdge)
                spacingBetween = getDimensionPixelSize(R.styleable.HorizontalItemListView_spacingBetween, spacingBetween)
            } finally {
                recycle()
            }
        }
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // Moves the observer from the old adapter to the new one, so only the attached adapter
        // calls it.
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
    }

    override fun swapAdapter(adapter: RecyclerView.Adapter<*>?, removeAndRecycleExistingViews: Boolean) {
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.swapAdapter(adapter, removeAndRecycleExistingViews)
        adapter?.registerAdapterDataObserver(observer)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        listAdapter ?: return

        // Spacing is recalculated only when the width really changes, and each child is asked to
        // lay out again so the measure overrides run again.
        if (fixedItemWidth > 0 && w != oldw) {
            decoration.updateSpacings(this, fixedItemWidth, listAdapter!!)

            repeat(childCount) { index ->
                val view = getChildAt(index)
                view.requestLayout()
            }
        }
    }
}
