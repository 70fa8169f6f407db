/*
 * Keeps an ItemList in step with lists handed to submitList and reports each replacement to a
 * ListUpdateCallback as inserts, removals or DiffUtil-computed changes. Every submission bumps a
 * generation counter. Work that needs a diff runs on Dispatchers.Default, then returns to
 * Dispatchers.Main and commits only if no newer submission arrived. A commit swaps the list field,
 * sends update events and then calls onCurrentListChanged, which notifies the optional listener
 * before the per-call commit callback.
 */
package com.obledex.app.core.android.recyclerview

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.obledex.app.core.components.list.model.EmptyItemList
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.utils.AutoCancelJobDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Item identity, contents and payloads are judged solely by diffCallback; launched diff jobs live
 * in coroutineScope.
 */
class AsyncItemListDiffer(
    private val coroutineScope: CoroutineScope,
    private val updateCallback: ListUpdateCallback,
    private val diffCallback: DiffUtil.ItemCallback<Item>,
    private val listener: ListListener? = null,
) {
    // Only the most recently scheduled submission may commit its result.
    private var maxScheduledGeneration: Int = 0
    /**
     * The last committed list, starting as EmptyItemList; it is replaced only in the commit paths
     * below.
     */
    var list: ItemList = EmptyItemList

    /**
     * Holds the latest launched job through AutoCancelJobDelegate; assigning null drops the
     * reference to any pending job.
     */
    private var diffJob: Job? by AutoCancelJobDelegate()

    fun submitList(
        builder: suspend () -> ItemList?,
        commitCallback: ((ItemList) -> Unit)? = null
    ) {
        // With submissions numbered 1 and 2, when job 1 finishes it sees 1 != 2 and discards its
        // result, so a slow older diff never overwrites a newer list.
        val runGeneration = ++maxScheduledGeneration
        // The diff runs against the list committed at submit time, not whatever list holds when
        // the builder finishes.
        val oldList = list

        diffJob = coroutineScope.launch(Dispatchers.Default) {
            // The builder runs off the main thread; null means clear, and returning the current
            // instance means no change.
            val newList = builder()
            when {
                // Identity check against the live list: only the commit callback runs, with no
                // update events and no listener call.
                newList === list -> {
                    withContext(Dispatchers.Main) {
                        if (maxScheduledGeneration == runGeneration) {
                            commitCallback?.invoke(newList)
                        }
                    }
                }
                newList == null -> {
                    withContext(Dispatchers.Main) {
                        if (maxScheduledGeneration == runGeneration) {
                            // The removed count is read on the main thread at commit time, so it
                            // matches what the callback last showed.
                            val countRemoved = list.size
                            list = EmptyItemList
                            updateCallback.onRemoved(0, countRemoved)
                            onCurrentListChanged(oldList, commitCallback)
                        }
                    }
                }
                // Any empty old list skips diffing: old empty and new with 5 items gives
                // onInserted(0, 5).
                oldList.isEmpty() -> {
                    withContext(Dispatchers.Main) {
                        if (maxScheduledGeneration == runGeneration) {
                            list = newList
                            updateCallback.onInserted(0, newList.size)
                            onCurrentListChanged(oldList, commitCallback)
                        }
                    }
                }
                else -> {
                    // The potentially slow O(N) diff runs on the background dispatcher, comparing
                    // positions through diffCallback.
                    val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                        override fun getOldListSize(): Int = oldList.size
                        override fun getNewListSize(): Int = newList.size

                        override fun areItemsTheSame(
                            oldItemPosition: Int,
                            newItemPosition: Int
                        ): Boolean {
                            val oldItem = oldList[oldItemPosition]
                            val newItem = newList[newItemPosition]
                            return diffCallback.areItemsTheSame(oldItem, newItem)
                        }

                        override fun areContentsTheSame(
                            oldItemPosition: Int,
                            newItemPosition: Int
                        ): Boolean {
                            val oldItem = oldList[oldItemPosition]
                            val newItem = newList[newItemPosition]
                            return diffCallback.areContentsTheSame(oldItem, newItem)
                        }

                        override fun getChangePayload(
                            oldItemPosition: Int,
                            newItemPosition: Int
                        ): Any? {
                            val oldItem = oldList[oldItemPosition]
                            val newItem = newList[newItemPosition]
                            return diffCallback.getChangePayload(oldItem, newItem)
                        }
                    })
                    // Update events must reach the callback on the main thread, after the
                    // generation check.
                    withContext(Dispatchers.Main) {
                        if (maxScheduledGeneration == runGeneration) {
                            latchList(newList, result, commitCallback)
                        }
                    }
                }
            }
        }
    }

    fun submitList(
        newList: ItemList?,
        commitCallback: ((ItemList) -> Unit)? = null
    ) {
        val runGeneration = ++maxScheduledGeneration
        val oldList = list

        // The counter was already bumped, so an older pending job cannot commit after this no-op.
        if (newList === list) {
            commitCallback?.invoke(list)
            return
        }

        if (newList == null) {
            // Immediate clear on the calling thread; the bumped generation stops any older job
            // from committing later.
            diffJob = null
            val countRemoved = list.size
            list = EmptyItemList
            updateCallback.onRemoved(0, countRemoved)
            onCurrentListChanged(oldList, commitCallback)
            return
        }

        // Identity with EmptyItemList, unlike the isEmpty test above: another empty ItemList still
        // goes through the diff path.
        if (oldList === EmptyItemList) {
            diffJob = null
            list = newList
            updateCallback.onInserted(0, newList.size)
            onCurrentListChanged(oldList, commitCallback)
            return
        }

        val oldList2 = list
        diffJob = coroutineScope.launch(Dispatchers.Default) {
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = oldList2.size
                override fun getNewListSize(): Int = newList.size

                override fun areItemsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    val oldItem = oldList2[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    return diffCallback.areItemsTheSame(oldItem, newItem)
                }

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    val oldItem = oldList2[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    return diffCallback.areContentsTheSame(oldItem, newItem)
                }

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val oldItem = oldList2[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    return diffCallback.getChangePayload(oldItem, newItem)
                }
            })
            withContext(Dispatchers.Main) {
                // Same guard as the builder overload: a newer submitList call makes this diff
                // stale.
                if (maxScheduledGeneration == runGeneration) {
                    latchList(newList, result, commitCallback)
                }
            }
        }
    }

    private fun latchList(
        newList: ItemList,
        diffResult: DiffUtil.DiffResult,
        commitCallback: ((ItemList) -> Unit)?
    ) {
        // The list is swapped before dispatching so code reacting to the update events already
        // reads the new list.
        val oldList = list
        list = newList
        diffResult.dispatchUpdatesTo(updateCallback)
        onCurrentListChanged(oldList, commitCallback)
    }

    private fun onCurrentListChanged(
        previousList: ItemList, commitCallback: ((ItemList) -> Unit)?
    ) {
        // Listener sees the previous and current list first; the commit callback then gets the
        // current list.
        listener?.onCurrentListChanged(previousList, list)
        commitCallback?.invoke(list)
    }

    /**
     * Receives every committed change except an identical-instance resubmission.
     */
    interface ListListener {
        fun onCurrentListChanged(previousList: ItemList, currentList: ItemList)
    }
}
