/*
 * Base RecyclerView adapter that keeps its items in an AsyncListDiffer running on the adapter's
 * own coroutine scope, with AdapterListUpdateCallback passing the differ's changes back to this
 * adapter. Item lookup and item count both read the differ's current list. dispose submits a null
 * list and then disposes the scope.
 */
package com.obledex.app.core.android.recyclerview

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import org.koin.core.component.KoinComponent

abstract class AbstractListAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    private val diffCallback: DiffUtil.ItemCallback<T>,
) : RecyclerView.Adapter<VH>(),
    KoinComponent,
    Disposable {

    protected val coroutineScope =
        DisposableCoroutineScope(SupervisorJob() + CoroutineName("AbstractListAdapter"))

    private val differ = AsyncListDiffer(
        coroutineScope,
        AdapterListUpdateCallback(this),
        diffCallback,
    )

    override fun dispose() {
        // The clear is submitted before the scope is disposed, so it is requested while the scope
        // is still undisposed.
        submitList(null)
        coroutineScope.dispose()
    }

    override val isDisposed: Boolean
        get() = coroutineScope.isDisposed

    val currentList: List<T>?
        get() = differ.list

    fun getItem(position: Int): T? {
        // Returns null when there is no list or the position is out of range; for example,
        // position 5 in a 3-item list gives null.
        return currentList?.getOrNull(position)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items.
        return currentList?.size ?: 0
    }

    fun submit(commitCallback: ((List<T>) -> Unit)? = null, builder: suspend () -> List<T>) {
        // The builder goes to the differ unevaluated, and the wrapped callback turns a null
        // committed list into an empty one.
        differ.submitList(builder, commitCallback?.let { callback -> { list: List<T>? -> callback(list.orEmpty()) } })
    }

    fun submitList(list: List<T>?, commitCallback: ((List<T>) -> Unit)? = null) {
        differ.submitList(list, commitCallback?.let { callback -> { committed: List<T>? -> callback(committed.orEmpty()) } })
    }
}
