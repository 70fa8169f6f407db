package com.obledex.app.feature.groups.ui.main.ui

// Maps a lazy list index to the key of the item at that index.
private class GroupsItemsKeyFirst<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
        /**
         * The index must be within items; lazy list keys must be unique.
         */
        override fun invoke(index: Int): Any =
            key.invoke(items[index])
    }
