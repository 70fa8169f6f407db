/*
 * Shows a vertical item list under a toolbar, driven by a VerticalListViewModel's store. The
 * binding is inflated once, init wires lifecycle and back navigation, and onBind subscribes to the
 * store's state and feeds each state to a watcher. The watcher copies title, loading flag, items,
 * gradient, tint and image into the toolbar and list.
 */
package com.obledex.app.core.components.list

import android.content.Context
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.core.components.list.viewmodel.VerticalListViewModel
import com.obledex.app.core.components.list.viewmodel.VerticalListViewState
import com.obledex.app.core.components.screenswitcher.view.ScreenView
import com.obledex.app.core.drawable.resolveColor
import com.obledex.app.core.mvi.ViewStateWatcher
import com.obledex.app.core.utils.subscribeAt
import com.obledex.app.ui.foundation.databinding.VerticalListViewBinding
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class VerticalListViewController(
    layoutInflater: LayoutInflater,
    context: Context,
    lifecycleOwner: LifecycleOwner,
    ) : DisposableViewController<VerticalListViewBinding, VerticalListViewModel<*, *>>(context), ScreenView, KoinComponent {

    /**
     * Inflated without a parent and not attached, so no container layout params apply here.
     */
    override val binding = VerticalListViewBinding.inflate(layoutInflater, null, false)
    /**
     * Resolved from Koin; used only to turn toolbarTint into a color.
     */
    private val colorScheme: ColorScheme = get()

    init {
        binding.apply {
            setLifecycleOwner(lifecycleOwner)
            itemList.lifecycleOwner = lifecycleOwner
            // viewModel is read when the click happens, so a click before onBind, or with no view
            // model, does nothing.
            toolbar.onNavigationClicked = { viewModel?.onGoBackClicked() }
        }
    }

    private val watcher = ViewStateWatcher.Builder<VerticalListViewState>().apply {
        watch(VerticalListViewState::title) {
            binding.toolbar.title = it
        }
        watch(VerticalListViewState::isLoading) {
            binding.toolbar.showProgress = it
        }
        watchByRef(VerticalListViewState::itemList) {
            binding.itemList.items = it
        }
        watchByRef(VerticalListViewState::toolbarGradient) {
            binding.toolbar.backgroundGradient = it
        }
        watchByRef(VerticalListViewState::toolbarTint) {
            // A null tint sets contentTint to null instead of resolving a color.
            binding.toolbar.contentTint = it?.resolveColor(context, colorScheme)
        }
        watchByRef(VerticalListViewState::toolbarImage) {
            // The image loader is fetched from Koin on every image change.
            get<EloImageLoader>().setImage(binding.toolbar, it)
        }
    }.build()

    override fun onBind(viewModel: VerticalListViewModel<*, *>?) {
        viewModel ?: return
        // init already set the owner, so this is normally the constructor's owner; without one, no
        // subscription is made.
        val lifecycleOwner = binding.lifecycleOwner ?: return
        val state = viewModel.store.state
        binding.itemList.itemAnimator = DefaultItemAnimator().apply {
            // This prevents animations when list elements are updated.
            supportsChangeAnimations = false
        }
        // The subscription goes into disposable, so disposing the controller also releases it.
        disposable += state.subscribeAt(lifecycleOwner) { watcher(it) }
    }
}
