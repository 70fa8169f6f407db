/*
 * Feeds the blocked-user list into a RecyclerView. Every row is a BlockedUserItemView wrapped in a
 * ModelViewHolder, which is bound on bind and unbound on recycle. A click on a row sends
 * ItemClicked, carrying that row's current model, to whichever bloc the owning view has assigned.
 */
package com.obledex.app.feature.settings.screens.blockedusers.ui

import android.view.ViewGroup
import com.obledex.app.core.android.recyclerview.AbstractListAdapter
import com.obledex.app.core.android.recyclerview.DefaultItemCallback
import com.obledex.app.core.android.recyclerview.ModelViewHolder
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.models.list.Item
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersEvent
import com.obledex.app.feature.settings.ui.blockedusers.bloc.BlockedUsersState

internal class BlockedUsersAdapter :
    AbstractListAdapter<Item, ModelViewHolder>(DefaultItemCallback()) {

    /**
     * Null until the view assigns it; while it is null, row clicks are dropped.
     */
    internal var bloc: Bloc<BlockedUsersState, Any>? = null

    /**
     * There is a single row type, so the else branch in onCreateViewHolder is never reached.
     */
    override fun getItemViewType(position: Int): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            0 -> BlockedUserItemView(parent.context).apply {
                setOnClickListener {
                    viewModel?.also {
                        bloc?.add(BlockedUsersEvent.ItemClicked(it))
                    }
                }
            }

            else -> throw NotImplementedError()
        }.let(::ModelViewHolder)


    override fun onBindViewHolder(holder: ModelViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    override fun onViewRecycled(holder: ModelViewHolder) {
        holder.unbind()
    }

}
