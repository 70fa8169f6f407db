/*
 * Bounded set built on an LruCache whose keys are the elements and whose values are always true,
 * so adding beyond maxSize evicts the least recently used element.
 */
package com.obledex.app.core

import androidx.collection.LruCache

class LruSet<T : Any>(maxSize: Int) : Set<T> {

    private val cache = LruCache<T, Boolean>(maxSize)

    override val size: Int
        get() = cache.size()

    fun add(element: T) =
        cache.put(element, true) == null

    /**
     * Returns true if at least one element was new; Boolean `or` does not short-circuit, so every
     * element is still added.
     */
    fun addAll(elements: Collection<T>) =
        elements.fold(false) { isNewElement, element -> isNewElement or add(element) }


    fun clear() {
        cache.evictAll()
    }

    override fun iterator(): Iterator<T> {
        TODO("Not yet implemented")
    }

    fun remove(element: T) =
        cache.remove(element) != null

    fun removeAll(elements: Collection<T>): Boolean =
        TODO("Not yet implemented")

    override fun contains(element: T) =
        cache.get(element) == true

    override fun containsAll(elements: Collection<T>): Boolean =
        TODO("Not yet implemented")

    override fun isEmpty() =
        cache.size() == 0

}
