/*
 * Renders an error log screen as a toolbar plus a vertical list of rows. The watcher maps state to
 * views: the loading flag drives the toolbar progress and each state item becomes an ErrorLogItem
 * row. onInitBinding wires the toolbar and adopts the RecyclerView into a Recycler with one row
 * spec. recycler is lateinit, so onInitBinding must run before the items callback fires.
 * onModelCleared empties the list.
 */
package com.obledex.app.screens.error

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.obledex.app.core.android.recyclerview.dsl.Recycler
import com.obledex.app.core.android.recyclerview.dsl.RowSpec
import com.obledex.app.core.android.widget.AbstractBlocViewModelView
import com.obledex.app.core.components.list.model.ItemDivider
import com.obledex.app.core.components.list.model.asItemList
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.legacy.databinding.ErrorLogBinding
import com.obledex.app.feature.legacy.databinding.ErrorLogItemBinding
import com.obledex.app.screens.error.bloc.ErrorLogState

class ErrorLogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractBlocViewModelView<ErrorLogState, Any, ErrorLogViewModel, ErrorLogBinding>(
    context,
    attrs,
    defStyleAttr,
) {
    private lateinit var recycler: Recycler<Item>
    internal val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override val watcher: ModelWatcher<ErrorLogState> = ModelWatcher.Builder<ErrorLogState>().apply {
        watch(ErrorLogState::isLoading) { binding.toolbar.showProgress = it }
        watch(ErrorLogState::items, byRef()) {
            // Each row is keyed by its item id and the list is built with ItemDivider as its
            // divider.
            recycler.submit(builder = {
                it
                    .map { item ->
                        ErrorLogItem(item, itemKey(item.id))
                    }
                    .asItemList(divider = ItemDivider)
            })
        }
    }.build()

    override fun onInitBinding(binding: ErrorLogBinding) {
        // viewModel is nullable, so a click with no model attached does nothing.
        binding.toolbar.onNavigationClicked = { viewModel?.onCloseClicked() }
        binding.recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler = Recycler.adopt(binding.recyclerView) {
            val spec = RowSpec<Item, ErrorLogItem, ErrorLogItemView>()
            spec.create {
                // Inflated with attachToParent false because the RecyclerView adds row views
                // itself.
                view = ErrorLogItemBinding
                    .inflate(layoutInflater, binding.recyclerView, false)
                    .root as ErrorLogItemView

                bind {
                    // Each bound row item becomes the row view's viewModel.
                    view.viewModel = this
                }
            }
            // Register the row under the next free view type
            val viewType = viewTypes.size
            viewTypes[ErrorLogItem::class] = viewType
            rowSpecs[viewType] = spec
        }
    }

    override fun onModelCleared() {
        // Drops the rows shown for the model that was cleared.
        recycler.clear()
    }
}
