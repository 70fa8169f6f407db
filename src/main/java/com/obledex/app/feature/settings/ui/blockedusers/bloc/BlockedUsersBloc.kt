package com.obledex.app.feature.settings.ui.blockedusers.bloc

// Replaces the first item matching isItem with the callback's result, if it is a T and the result is non-null.
inline fun <reified T : M, M> List<M>.updateItemOf(
    isItem: (M) -> Boolean,
    callback: (T) -> M?
): List<M> {
    val index = indexOfFirst(isItem)

    if (index >= 0) {
        (this[index] as? T)?.let {
            callback(it)?.let {
                // Copies only on a real change; otherwise the original list instance is returned
                // unchanged.
                val mutableMarkers = toMutableList()
                mutableMarkers[index] = it
                return mutableMarkers
            }
        }
    }
    return this
}
