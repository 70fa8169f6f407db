/*
 * Extension helpers for index-aware counting and testing, concurrent mapping, size limiting,
 * in-place edits and key-based maps; mutating helpers change the receiver, while the rest return
 * new lists or subList views.
 */
package com.obledex.app.core.utils

import androidx.core.math.MathUtils
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

inline fun <T> Iterable<T>.countIndexed(predicate: (index: Int, T) -> Boolean): Int {
    if (this is Collection && isEmpty()) return 0
    var index = 0
    var count = 0
    for (element in this) {
        if (predicate(index++, element)) {
            count++
        }
    }
    return count
}

inline fun <T> Iterable<T>.allIndexed(predicate: (index: Int, T) -> Boolean): Boolean {
    // Vacuously true when empty; the scan stops at the first element that fails.
    if (this is Collection && isEmpty()) return true
    for ((index, element) in this.withIndex()) {
        if (!predicate(index, element)) return false
    }
    return true
}

suspend inline fun <A, B> Iterable<A>.pmap(crossinline f: suspend (A) -> B): List<B> =
    coroutineScope {
        // Each call runs in its own child coroutine, awaitAll keeps input order, and one failure
        // cancels the others and is rethrown.
        map { async { f(it) } }.awaitAll()
    }

/**
 * Trimming returns a subList view of the receiver; for size 5 and maxSize 3, limit gives items
 * 0..2 and limitLast gives items 2..4.
 */
fun <T> List<T>.limit(maxSize: Int): List<T> = if (size > maxSize) subList(0, maxSize) else this
fun <T> List<T>.limitLast(maxSize: Int): List<T> = if (size > maxSize) subList(size - maxSize, size) else this

/**
 * Returns null rather than throwing when the list is empty.
 */
fun <T> MutableList<T>.removeLast(): T? {
    return if (size != 0) {
        removeAt(size - 1)
    } else {
        null
    }
}

fun <T> MutableList<T>.replaceWith(block: (T) -> T?) =
    apply {
        forEachIndexed { index, t ->
            block(t)?.let { set(index, it) }
        }
    }

fun <T> List<T>.indexOfFirstOrNull(predicate: (T) -> Boolean): Int? {
    return if (isEmpty()) {
        null
    } else {
        forEachIndexed { i, t ->
            if (predicate(t)) return i
        }
        return null
    }
}

/**
 *  Limit toIndex by between fromIndex and list size;
 *  Limit fromIndex by between 0 and last index
 */
fun <T> List<T>.clampedSubList(fromIndex: Int, toIndex: Int): List<T> {
    // Any inputs give a valid range: size 5 with from 7 and to 3 becomes from 4 and to 4, an empty
    // view.
    val fromIndexClamped = MathUtils.clamp(fromIndex, 0, maxOf(size - 1, 0))
    val toIndexClamped = MathUtils.clamp(toIndex, fromIndexClamped, size)
    return subList(fromIndexClamped, toIndexClamped)
}

inline fun <T> List<T>.replaceAll(block: T.() -> T?): List<T> =
    toMutableList().apply {
        forEachIndexed { index, value ->
            block.invoke(value)?.let {
                set(index, it)
            }
        }
    }

inline fun <T, K> Iterable<T>.toMap(keySelector: (T) -> K): Map<K, T> =
    map { keySelector(it) to it }.toMap()

inline fun <T, K> Array<T>.toMap(keySelector: (T) -> K): Map<K, T> =
    map { keySelector(it) to it }.toMap()

inline fun <T, K : Any> Iterable<T>.toMapNotNull(keySelector: (T) -> K?): Map<K, T> =
    mapNotNull { keySelector(it)?.to(it) }.toMap()

inline fun <T> MutableList<T>.removeFirstOrNull(predicate: (element: T) -> Boolean): T? {
    val iterator = iterator()
    var value: T? = null
    while (iterator.hasNext()) {
        iterator.next().let {
            if (predicate(it)) {
                value = it
                // Removes only the first match, through the iterator.
                iterator.remove()
                return@removeFirstOrNull value
            }
        }
    }
    return value
}


inline fun <T> MutableList<T>.takeAll(crossinline predicate: (element: T) -> Boolean): List<T> {
    val found = ArrayList<T>(size)
    removeAll {
        // Each element that removeAll drops is also recorded, so the result keeps removed items in
        // their original order.
        predicate(it).also { matches -> if (matches) found.add(it) }
    }
    return found
}

inline fun <T> List<T>.forEachIndexedReversed(action: (index: Int, T) -> Unit) {
    val lastIndex = size - 1
    for (index in lastIndex downTo 0) {
        val element = get(index)
        // The action gets the visit count, not the element's position: three items give (0,
        // third), (1, second), (2, first).
        action(lastIndex - index, element)
    }
}

inline fun <T, C : MutableCollection<in T>> Iterable<Iterable<T>>.flattenTo(destination: C): C {
    for (element in this) {
        destination.addAll(element)
    }
    return destination
}
