/*
 * Shows every user statistic as one vertical list that follows the bloc state. A ModelWatcher
 * holds one child watcher per state subtype. Loading replaces the list with a single loading row,
 * and Loaded rebuilds the sectioned list. The init block builds the watchers before it assigns
 * recycler, and their callbacks call recycler, so they must not run before init finishes.
 * Statistic rows send clicks back to the bloc as ItemClicked events.
 */
package com.obledex.app.feature.user.allstatistics.view

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.android.recyclerview.dsl.Recycler
import com.obledex.app.core.android.recyclerview.dsl.RowSpec
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.business.gamepackage.GameGenre
import com.obledex.app.core.components.items.LoadingItemView
import com.obledex.app.core.android.widget.items.ListDividerView
import com.obledex.app.core.android.widget.items.ListHeaderView
import com.obledex.app.core.extensions.toListDivider
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ListDivider
import com.obledex.app.core.models.list.ListHeader
import com.obledex.app.core.models.list.LoadingItem
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.allstatistics.bloc.AllStatisticsEvent
import com.obledex.app.feature.user.allstatistics.bloc.AllStatisticsState
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticItem
import splitties.dimensions.dip
import splitties.resources.str
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.recyclerview.recyclerView

class AllStatisticsView(context: Context) : AbstractBlocView<AllStatisticsState, Any>(context) {

    override val watcher: ModelWatcher<AllStatisticsState>
    private val recyclerView: RecyclerView
    private val recycler: Recycler<Item>
    private val listHeader: ListHeader

    init {
        val builder = ModelWatcher.Builder<AllStatisticsState>()

        val loadingBuilder = ModelWatcher.Builder<AllStatisticsState.Loading>()
        // The selector returns the whole Loading state, so the check runs against the state object
        // itself rather than one of its fields.
        loadingBuilder.watch({ it }, byRef()) {
            recycler.submitList(listOf(LoadingItem()))
        }
        builder.childWatchers[AllStatisticsState.Loading::class.java] = loadingBuilder.build()

        val loadedBuilder = ModelWatcher.Builder<AllStatisticsState.Loaded>()
        // This re-renders only when items is a different map instance. A new Loaded state that
        // carries the same map skips rendering, and a change made inside the same map goes
        // unnoticed.
        loadedBuilder.watch({ it }, { a, b -> a.items !== b.items }) { state ->
            renderItems(state)
        }
        builder.childWatchers[AllStatisticsState.Loaded::class.java] = loadedBuilder.build()

        watcher = builder.build()

        // With clipToPadding off, rows still draw inside the 30dp bottom padding while scrolling,
        // and the last row can scroll up clear of it.
        recyclerView = recyclerView(R.id.recycler_view) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            clipToPadding = false
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                dip(30),
            )
        }

        recycler = Recycler.adopt(recyclerView) {
            val loadingSpec = RowSpec<Item, LoadingItem, LoadingItemView>()
            loadingSpec.create { context -> view = LoadingItemView(context) }
            // Each type number is the map size before its put, so the four classes get 0, 1, 2 and
            // 3 in registration order. Registering a class twice would leave the size unchanged,
            // so the next class would get a type number already in use.
            val loadingType = viewTypes.size
            viewTypes.put(LoadingItem::class, loadingType)
            rowSpecs.put(loadingType, loadingSpec)

            val headerSpec = RowSpec<Item, ListHeader, ListHeaderView>()
            headerSpec.create { context -> view = ListHeaderView(context) }
            val headerType = viewTypes.size
            viewTypes.put(ListHeader::class, headerType)
            rowSpecs.put(headerType, headerSpec)

            val dividerSpec = RowSpec<Item, ListDivider, ListDividerView>()
            dividerSpec.create { context -> view = ListDividerView(context) }
            val dividerType = viewTypes.size
            viewTypes.put(ListDivider::class, dividerType)
            rowSpecs.put(dividerType, dividerSpec)

            val statisticSpec = RowSpec<Item, UserStatisticItem, UserStatisticItemView>()
            statisticSpec.create { context ->
                view = UserStatisticItemView(context)
                // The listener is set again on every bind, so a recycled view always reports the
                // item it currently shows. When bloc is null, clicks are dropped.
                bind { item ->
                    view.setOnClickListener {
                        bloc?.add(AllStatisticsEvent.ItemClicked(item))
                    }
                }
            }
            val statisticType = viewTypes.size
            viewTypes.put(UserStatisticItem::class, statisticType)
            rowSpecs.put(statisticType, statisticSpec)
        }

        // The header is built once and reused at the top of every rendered list.
        listHeader = ListHeader(
            "header".itemKey(),
            str(R.string.user_statistics_all_headline),
            str(R.string.user_statistics_all_subline),
        )

        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )

        // The list is pinned to all four parent edges and sits 24dp below the top.
        addView(
            recyclerView,
            lParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ) {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                topMargin = dip(24)
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        )
    }

    private fun renderItems(state: AllStatisticsState.Loaded) {
        recycler.submit {
            // The capacity of 100 is only a starting size, and the list grows past it if needed.
            ArrayList<Item>(100).apply {
                add(listHeader)
                // Sections follow GameGenre.values order, not map order. A genre missing from the
                // map gets no divider, while a genre mapped to an empty list still gets one. With
                // two genres present, the list is header, divider A, A's items, divider B, B's
                // items.
                GameGenre.values.forEach { genre ->
                    val items = state.items[genre] ?: return@forEach
                    add(genre.toListDivider(context))
                    addAll(items)
                }
            }
        }
    }
}
