/*
 * Shows an ItemList in a RecyclerView, with the current list held by an AsyncItemListDiffer.
 * Callers hand lists to submit or submitList, and the differ reports the changes back to this
 * adapter through AdapterListUpdateCallback. getItem and getItemCount always read the differ's
 * current list. The view type comes from ListViewMapping, using the item and its itemSize.
 * ViewControllerMapping turns that type into a controller, which is wrapped in a
 * DataBindingViewHolder. Call dispose once the adapter is no longer needed.
 */
package com.obledex.app.core.android.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.mvvm.ListViewMapping
import com.obledex.app.core.android.mvvm.ViewControllerMapping
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.models.list.Item
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

open class ItemListAdapter(
    private val mapping: ListViewMapping,
    controllerMapping: ViewControllerMapping? = null,
    private val lifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<BindableViewHolder<Item>>(), KoinComponent {
    private val logger = javaClass.simpleName.EloLogger()

    // Falls back to the Koin-provided mapping when none is passed in
    private val viewControllerMapping: ViewControllerMapping = controllerMapping
        ?: get<ViewControllerMapping>()

    /**
     * SupervisorJob keeps one failed child job from cancelling the others. The name uses the
     * runtime class, so subclasses get their own scope name.
     */
    private val coroutineScope = DisposableCoroutineScope(SupervisorJob() + CoroutineName(javaClass.simpleName))
    /**
     * Change notifications from the differ reach this adapter through AdapterListUpdateCallback.
     */
    private val differ = AsyncItemListDiffer(coroutineScope, AdapterListUpdateCallback(this), defaultItemCallback())

    /**
     * Positions outside 0 until itemCount map to RecyclerView.NO_ID (-1). For example, with three
     * items, position 3 returns -1 and the mapping is not consulted.
     */
    override fun getItemViewType(
        position: Int
    ): Int = if (position in 0 until itemCount) mapping.layoutId(
        getItem(position),
        differ.list.itemSize(
            position
        )
    ) else RecyclerView.NO_ID.toInt()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DataBindingViewHolder<Item> {
        val layoutInflater =
            parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // If the mapping returns null for viewType, the !! throws a NullPointerException. A root
        // view that implements LifecycleOwnerAware is given the adapter's lifecycleOwner.
        val binding =
            viewControllerMapping.controller(viewType, layoutInflater, parent.context, lifecycleOwner)!!
        (binding.binding.root as? LifecycleOwnerAware)?.lifecycleOwner = lifecycleOwner

        return DataBindingViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: BindableViewHolder<Item>,
        position: Int
    ) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(
        holder: BindableViewHolder<Item>
    ) {
        holder.unbind()
    }

    /**
     * The list comes from a suspend builder given to the differ, rather than being passed in
     * ready-made.
     */
    fun submit(builder: suspend () -> ItemList, commitCallback: ((ItemList) -> Unit)? = null) =
        differ.submitList(builder, commitCallback)

    fun submitList(list: ItemList?, commitCallback: ((ItemList?) -> Unit)? = null) =
        differ.submitList(list, commitCallback)

    open fun getItem(
        position: Int
    ): Item =
        differ.list[position]

    override fun getItemCount(): Int = differ.list.size

    fun dispose() {
        logger.debug { "dispose" }
        // The list is emptied through the differ first, and only then is the coroutine scope used
        // by the differ disposed.
        differ.submitList(null)
        coroutineScope.dispose()
    }

    private companion object {
        fun defaultItemCallback(): DiffUtil.ItemCallback<Item> = DefaultItemCallback()
    }
}
