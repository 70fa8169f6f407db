package com.obledex.app.feature.opengames.ui.opengames

/**
 * Removes matching items in place and returns them in original order; iterator removal avoids
 * ConcurrentModificationException.
 */
inline fun <T> MutableList<T>.removeToList(
    filter: (T) -> Boolean,
): List<T> {
    val filtered = mutableListOf<T>()

    val iterator =
        iterator()

    while (iterator.hasNext()) {
        val item =
            iterator.next()

        if (filter(item)) {
            filtered.add(item)
            iterator.remove()
        }
    }

    return filtered
}
