/*
 * Builds the news screen: it inflates and themes the layout, wires a swipe-to-refresh list and a
 * call-to-action button, and renders state from the bound view model. Each bind clears the watcher
 * and the toolbar image, then, for a non-null view model, subscribes to its store's state at the
 * lifecycle owner and passes every state to the ModelWatcher. The watcher pushes the refresh flag,
 * CTA visibility and item list into the views, with the list going through the Recycler, which
 * maps item classes to view types and row specs. Row clicks and refresh gestures go to whichever
 * view model is bound when they happen.
 */
package com.obledex.app.feature.news.screen.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.updatePadding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.core.android.recyclerview.dsl.Recycler
import com.obledex.app.core.android.recyclerview.dsl.RowSpec
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.components.list.view.VerticalItemListDecoration
import com.obledex.app.core.components.screenswitcher.view.ScreenView
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.models.Gradient
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.subscribeAt
import com.obledex.app.feature.news.databinding.NewsBinding
import com.obledex.app.feature.news.databinding.NewsItemBinding
import com.obledex.app.feature.news.databinding.NewsArticleBinding
import com.obledex.app.feature.news.domain.models.NewsItem
import com.obledex.app.feature.news.screen.bloc.NewsAction
import com.obledex.app.feature.news.screen.bloc.NewsState
import com.obledex.app.feature.news.screen.model.NewsArticleItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class NewsViewController(
    inflater: LayoutInflater,
    context: Context,
    private val lifecycleOwner: LifecycleOwner
) : DisposableViewController<NewsBinding, NewsViewModel>(context), ScreenView, KoinComponent {
    private val imageLoader: EloImageLoader by inject()

    private val colorScheme: ColorScheme by inject()

    private val spacings: Spacings by inject()

    /**
     * One decoration instance is added to the recycler view in the binding initializer, and its
     * item list is replaced on every submit.
     */
    private val itemDecoration = VerticalItemListDecoration(context).apply {
        spacingBottom = spacings.dip.xxxl
    }

    private val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * These lambdas read binding and recycler, which are declared later; this works only because
     * they run when the watcher is invoked from onBind, after construction has finished.
     */
    private val watcher: ModelWatcher<NewsState> = ModelWatcher.Builder<NewsState>().apply {
        watch(NewsState::isRefreshing) { binding.swipeRefreshLayout.isRefreshing = it }

        watch(NewsState::isCtaVisible) {
            val visible = if (it) View.VISIBLE else View.GONE
            binding.ctaButton.animateVisibility(visible)
            // Converts 48 dp to pixels: at density 2.0 this gives 96 px of bottom padding while
            // the button shows, and 0 when it is gone.
            val bottomPadding = if (it) (48 * context.resources.displayMetrics.density).toInt() else 0
            binding.recyclerView.updatePadding(bottom = bottomPadding)
        }

        // Items are compared with byRef(); the first lambda passed to submit hands the list to the
        // decoration only when it is an ItemList, and passes null otherwise.
        watch(NewsState::items, byRef()) { items ->
            recycler.submit({ itemDecoration.setItemList(it as? ItemList) }) { items }
        }
    }.build()

    /**
     * Must stay declared before recycler, whose initializer reads binding.recyclerView.
     */
    override val binding: NewsBinding = NewsBinding.inflate(inflater, null, false).also {
        it.lifecycleOwner = lifecycleOwner
        it.toolbar.setBackgroundGradient(Gradient(colorScheme.primaryColor, colorScheme.secondaryColor))
        it.toolbar.setContentTint(colorScheme.baseColor)
        it.recyclerView.layoutManager = LinearLayoutManager(context)
        it.recyclerView.addItemDecoration(itemDecoration)
        // EloScreens is resolved from Koin at click time rather than injected as a field.
        it.faqButton.setOnClickListener {
            get<EloScreens>().gotoFaq()
        }
    }

    private val recycler = Recycler.adopt(binding.recyclerView) {
        // Each row spec is registered under the next free view type, keyed by its item class.
        val newsItemSpec = RowSpec<Item, NewsItem, NewsItemView>()
        newsItemSpec.create {
            view = NewsItemBinding.inflate(layoutInflater, binding.recyclerView, false).root as NewsItemView
            view.lifecycleOwner = lifecycleOwner
            bind { item ->
                view.viewModel = item
                // Reads the controller's view model at click time, so a click with no view model
                // bound is dropped.
                view.setOnClickListener { viewModel?.dispatch(NewsAction.NewsItemClicked(item)) }
            }
        }
        // The view type is the map size before insertion: with an empty map, news items get 0 and
        // articles get 1, so the order of these blocks decides the numbers.
        val newsItemType = viewTypes.size
        viewTypes[NewsItem::class] = newsItemType
        rowSpecs[newsItemType] = newsItemSpec

        val articleSpec = RowSpec<Item, NewsArticleItem, NewsArticleItemView>()
        articleSpec.create {
            view = NewsArticleBinding.inflate(layoutInflater, binding.recyclerView, false).root as NewsArticleItemView
            view.lifecycleOwner = lifecycleOwner
            bind { data ->
                view.viewModel = data
            }
        }
        val articleType = viewTypes.size
        viewTypes[NewsArticleItem::class] = articleType
        rowSpecs[articleType] = articleSpec
    }

    init {
        // Does nothing while no view model is bound.
        binding.swipeRefreshLayout.setOnRefreshListener { viewModel?.onRefresh() }
    }

    /**
     * Setting binding.viewModel and then calling executePendingBindings applies layout expressions
     * at once. Clearing runs even for a null view model; only a non-null one gets a subscription,
     * which is added to disposable.
     */
    override fun onBind(viewModel: NewsViewModel?) {
        binding.viewModel = viewModel
        binding.executePendingBindings()
        watcher.clear()
        imageLoader.clear(binding.toolbar)
        viewModel ?: return
        disposable += viewModel.store.state.subscribeAt(lifecycleOwner) { watcher(it) }
    }

    /**
     * Base teardown runs first, then the recycler is cleared.
     */
    override fun onDestroyed() {
        super.onDestroyed()
        recycler.clear()
    }
}
