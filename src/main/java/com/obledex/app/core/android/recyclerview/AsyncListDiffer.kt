/*
 * Keeps a current list in step with a ListUpdateCallback by applying each new list as a removal,
 * an insertion or a DiffUtil result. Both submitList overloads bump a generation counter. They
 * then either apply a trivial change directly or compute the diff in a coroutine on
 * Dispatchers.Default and apply it on Dispatchers.Main. A coroutine's result is applied only if
 * its generation is still the latest, so an older, slower submission is dropped. Each applied
 * change sets list, dispatches updates and then calls the caller's commit callback.
 */
package com.obledex.app.core.android.recyclerview

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.AutoCancelJobDelegate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * T is bounded by Any, so items are non-null; diffCallback compares items and updateCallback
 * receives every positional change.
 */
class AsyncListDiffer<T : Any> public constructor(
    private val coroutineScope: CoroutineScope,
    internal val updateCallback: ListUpdateCallback,
    internal val diffCallback: DiffUtil.ItemCallback<T>,
) {
    /**
     * Holds the coroutine of the latest asynchronous submission; the synchronous paths set it to
     * null.
     */
    private var diffJob: Job? by AutoCancelJobDelegate()

    // Results of a submission are only applied if no newer submission was made meanwhile.
    private var maxScheduledGeneration = 0

    /**
     * Null until a non-null list is applied, and null again after a null submission.
     */
    var list: List<T>? = null

    /**
     * If the builder throws, the submission ends without changing list or calling commitCallback;
     * every exception except cancellation is logged.
     */
    fun submitList(builder: suspend () -> List<T>?, commitCallback: ((List<T>?) -> Unit)? = null) {
        val runGeneration = ++maxScheduledGeneration

        // Snapshot taken at submit time, so the diff is against the list as it stood when this
        // generation was scheduled.
        val oldList = list

        diffJob = coroutineScope.launch(Dispatchers.Default) {
            val newList = try {
                builder()
            } catch (throwable: Throwable) {
                if (throwable !is CancellationException) {
                    Logger(javaClass.simpleName).error(throwable) { "unable to build list" }
                }

                return@launch
            }

            // Same instance as the current list, so nothing is dispatched and only the commit
            // callback runs, if this generation is still current.
            if (newList === list) {
                withContext(Dispatchers.Main) {
                    if (maxScheduledGeneration == runGeneration) {
                        commitCallback?.invoke(newList)
                    }
                }

                return@launch
            }

            if (newList == null) {
                withContext(Dispatchers.Main) {
                    if (maxScheduledGeneration == runGeneration) {
                        // Example: a current list of 5 items gives onRemoved(0, 5); with no
                        // current list the count is 0.
                        val countRemoved = list?.size ?: 0
                        list = null

                        updateCallback.onRemoved(0, countRemoved)
                        onCurrentListChanged(commitCallback)
                    }
                }

                return@launch
            }

            // An absent or empty old list needs no diff, so 3 new items simply give onInserted(0,
            // 3).
            if (oldList == null || oldList.isEmpty()) {
                withContext(Dispatchers.Main) {
                    if (maxScheduledGeneration == runGeneration) {
                        list = newList
                        updateCallback.onInserted(0, newList.size)
                        onCurrentListChanged(commitCallback)
                    }
                }

                return@launch
            }

            val diffResult = calculateDiffResult(oldList = oldList, newList = newList)
            withContext(Dispatchers.Main) {
                if (maxScheduledGeneration == runGeneration) {
                    latchList(newList, diffResult, commitCallback)
                }
            }
        }
    }

    /**
     * Identity, null and empty-old cases are applied synchronously on the calling thread; only a
     * real diff goes to a coroutine.
     */
    fun submitList(newList: List<T>?, commitCallback: ((List<T>?) -> Unit)? = null) {
        val runGeneration = ++maxScheduledGeneration

        if (newList === list) {
            commitCallback?.invoke(newList)
            return
        }

        if (newList == null) {
            // Any earlier coroutine that still finishes fails the generation check, so it cannot
            // overwrite this change.
            diffJob = null

            val countRemoved = list?.size ?: 0
            list = null

            updateCallback.onRemoved(0, countRemoved)
            onCurrentListChanged(commitCallback)

            return
        }

        val oldList = list
        if (oldList == null || oldList.isEmpty()) {
            diffJob = null
            list = newList

            updateCallback.onInserted(0, newList.size)
            onCurrentListChanged(commitCallback)

            return
        }

        diffJob = coroutineScope.launch(Dispatchers.Default) {
            val diffResult = calculateDiffResult(oldList = oldList, newList = newList)
            withContext(Dispatchers.Main) {
                if (maxScheduledGeneration == runGeneration) {
                    latchList(newList, diffResult, commitCallback)
                }
            }
        }
    }

    /**
     * Adapts the item-level diffCallback to DiffUtil's position-based callback by indexing both
     * lists.
     */
    private fun calculateDiffResult(oldList: List<T>, newList: List<T>): DiffUtil.DiffResult {
        return DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldList[oldItemPosition]
                val newItem = newList[newItemPosition]

                return diffCallback.areItemsTheSame(oldItem, newItem)
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldList[oldItemPosition]
                val newItem = newList[newItemPosition]

                return diffCallback.areContentsTheSame(oldItem, newItem)
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val oldItem = oldList[oldItemPosition]
                val newItem = newList[newItemPosition]

                return diffCallback.getChangePayload(oldItem, newItem)
            }
        })
    }

    /**
     * list is set before dispatching, so code that reads it while the updates are delivered
     * already sees newList.
     */
    private fun latchList(newList: List<T>, diffResult: DiffUtil.DiffResult, commitCallback: ((List<T>?) -> Unit)?) {
        list = newList
        diffResult.dispatchUpdatesTo(updateCallback)
        onCurrentListChanged(commitCallback)
    }

    /**
     * After a null submission, the callback receives null.
     */
    private fun onCurrentListChanged(commitCallback: ((List<T>?) -> Unit)?) {
        commitCallback?.invoke(list)
    }
}
