package com.obledex.app.feature.groups.ui.main.ui

// Maps a lazy list index to the content type of the item at that index.
private class GroupsItemsContentTypeFirst<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
        /**
         * A null content type is allowed; the index must be within items.
         */
        override fun invoke(index: Int): Any? =
            contentType.invoke(items[index])
    }
