/*
 * Funnels every kind of adapter change into one callback, so the caller reacts the same way to
 * inserts, removals, moves and content changes. When a logger is supplied, full changes, inserts,
 * removals and moves are logged at info level. Range changes, with or without a payload, only
 * invoke the callback.
 */
package com.obledex.app.core.android.widget

import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.logging.Logger

/**
 * Without a logger, only the callback runs.
 */
class ItemDataObserver(private val logger: Logger? = null, private val callback: () -> Unit) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        logger?.info("onChanged")
        callback.invoke()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        logger?.info("onItemRangeRemoved: positionStart={}, itemCount={}", positionStart, itemCount)
        callback.invoke()
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        logger?.info("onItemRangeMoved: fromPosition={}, toPosition={}, itemCount={}", fromPosition, toPosition, itemCount)
        callback.invoke()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        logger?.info("onItemRangeInserted: positionStart={}, itemCount={}", positionStart, itemCount)
        callback.invoke()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        callback.invoke()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        callback.invoke()
    }
}
