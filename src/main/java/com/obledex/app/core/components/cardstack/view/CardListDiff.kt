/*
 * Compares two lists by object identity and produces the Remove, Add and Move updates that turn
 * the old list into the new one. While doing so it builds, in results, a merged order capped at
 * maxSize. compute first walks both lists together, then appends removed and new items, then
 * derives Adds and Moves from each item's position in results against its old index.
 */
package com.obledex.app.core.components.cardstack.view

import kotlin.math.max

/**
 * Defaults to the larger of the two list sizes.
 */
class CardListDiff<T>(
    private val oldList: List<T>,
    private val newList: List<T>,
    private val maxSize: Int = max(oldList.size, newList.size),
) {
    
    /**
     * Starts as a copy of oldList, but compute clears it first; afterwards it holds the merged
     * order, removed items included.
     */
    val results = ArrayList<T>(oldList)
    
    fun compute(): List<Update<T>> {
        var oldIndex = 0
        var newIndex = 0
        val updates = mutableListOf<Update<T>>()
        results.clear()
        
        // Items still in the new list never exceed maxSize; items beyond the cap are left out of results.
        while (oldIndex < oldList.size && newIndex < newList.size && results.size < maxSize) {
            val oldItem = oldList[oldIndex]
            val newItem = newList[newIndex]
            
            when {
                // Identity, not equality: an equal but distinct object counts as a different item.
                oldItem === newItem -> {
                    results.add(newItem)
                    oldIndex++
                    newIndex++
                }
                
                newList.none { it === oldItem } -> {
                    // The old item is gone from the new list; keep it in place for now
                    results.add(oldList[oldIndex])
                    oldIndex++
                }
                
                oldList.none { it === newItem } -> {
                    // Handle the addition of the new item
                    results.add(newList[newIndex])
                    newIndex++
                }
                
                else -> {
                    // If items are different, prioritize the new item
                    results.add(newItem)
                    // Both items exist in both lists at different positions; old [A,B] and new
                    // [B,A] give results [B,A] and later Move(A, 1).
                    newIndex++
                }
            }
        }
        (oldList.filter { item -> newList.none { it === item } }).forEach {
            // Every removed item yields a Remove, so all Removes come before any Add or Move.
            updates.add(Update.Remove(it))
            if (results.none { r -> r === it } && results.size < maxSize) {
                results.add(it)
            }
        }
        (newList.filter { item -> results.none { it === item } }).forEach {
            // Counts only results still in newList, so kept removed items do not use up room for
            // new ones.
            if (results.count { r -> newList.any { it === r } } < maxSize) {
                results.add(it)
            }
        }
        
        results.forEachIndexed { i, item ->
            val oldIndexofItem = oldList.indexOfFirst { it === item }
            
            val nextItemsNeedingPadding =
                updates.filterIsInstance<Update.Add<T>>().count { it.index <= oldIndexofItem }
            
            when {
                oldIndexofItem < 0 -> {
                    // The Add index is the item's position in newList.
                    updates.add(Update.Add(item, newList.indexOfFirst { it === item }))
                }
                
                i > oldIndexofItem -> {
                    // Items added before this one already account for part of the shift
                    if (
                        i > oldIndexofItem + nextItemsNeedingPadding
                    ) {
                        updates.add(Update.Move(item, i))
                    }
                    
                }
            }
        }
        
        return updates
    }
    
    sealed class Update<T> {
        abstract val cardModel: T
        
        data class Add<T>(override val cardModel: T, val index: Int) : Update<T>()
        
        data class Move<T>(override val cardModel: T, val index: Int) : Update<T>()
        
        data class Remove<T>(override val cardModel: T) : Update<T>()
    }
}
