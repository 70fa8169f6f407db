package com.obledex.app.compose.ui.lazylist

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

/**
 * A LazyListScope that writes the list index of every keyed item into indexMap, so that callers can
 * scroll to an item by its key. The map is cleared each time the list content is built again.
 */
@OptIn(ExperimentalFoundationApi::class)
class IndexedLazyListScope(
    private val scope: LazyListScope,
    private val indexMap: MutableMap<Any, Int>
) : LazyListScope by scope {

    private var index = 0

    init {
        indexMap.clear()
    }

    override fun item(key: Any?, contentType: Any?, content: @Composable LazyItemScope.() -> Unit) {
        if (key != null) indexMap[key] = index
        index++
        scope.item(key, contentType, content)
    }

    override fun items(
        count: Int,
        key: ((index: Int) -> Any)?,
        contentType: (index: Int) -> Any?,
        itemContent: @Composable LazyItemScope.(index: Int) -> Unit
    ) {
        if (key != null) repeat(count) { indexMap[key(it)] = index + it }
        index += count
        scope.items(count, key, contentType, itemContent)
    }
}
