/*
 * Renders a user's statistics screen as a vertical list. A RecyclerView is wrapped in a Recycler
 * that maps each item class (loading row, statistic item, header, divider, all-games button) to a
 * view type and row spec. The watcher reacts to state changes: Loading submits a single loading
 * row, and Loaded rebuilds the whole list through renderItems. Clicks on statistic rows and on the
 * all-games button are sent back to the bloc as events.
 */
package com.obledex.app.feature.user.ui.statistics.view

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.android.recyclerview.dsl.Recycler
import com.obledex.app.core.android.recyclerview.dsl.RowSpec
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.android.widget.items.ListDividerView
import com.obledex.app.core.android.widget.items.ListHeaderView
import com.obledex.app.core.components.items.LoadingItemView
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ListDivider
import com.obledex.app.core.models.list.ListHeader
import com.obledex.app.core.models.list.LoadingItem
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticItem
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticsEvent
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticsState
import com.obledex.app.feature.user.ui.statistics.model.AllGamesButton
import splitties.views.dsl.constraintlayout.createConstraintLayoutParams
import splitties.views.dsl.core.inflate

class UserStatisticsView(context: Context) : AbstractBlocView<UserStatisticsState, Any>(context) {

	private val recyclerView = context.inflate<RecyclerView>(
		splitties.views.dsl.recyclerview.R.layout.recyclerview_with_scrollbars,
		R.id.recycler_view,
	) {
		layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
		clipToPadding = false
		// Bottom padding of 30dp, with clipToPadding off, lets the last row scroll clear of the
		// bottom edge while rows still draw inside the padding; at density 2.0 this is 60 px.
		setPadding(paddingLeft, paddingTop, paddingRight, (30 * resources.displayMetrics.density).toInt())
	}
	private val recycler: Recycler<Item> = Recycler.adopt(recyclerView) {
		RowSpec<Item, LoadingItem, LoadingItemView>().also { spec ->
			spec.create { context ->
				view = LoadingItemView(context)
			}
			// The view type is the number of classes registered so far, so the registration order
			// gives types 0 to 4, and each spec is stored under its type.
			val viewType = viewTypes.size
			viewTypes[LoadingItem::class] = viewType
			rowSpecs[viewType] = spec
		}
		RowSpec<Item, UserStatisticItem, UserStatisticItemView>().also { spec ->
			spec.create { context ->
				view = UserStatisticItemView(context)
				bind { item ->
					val loaded = watcher.currentModel as? UserStatisticsState.Loaded
					// The row is found by identity within the current Loaded state's premium
					// items. A row that is not found, or any state other than Loaded, gives -1 or
					// null, so the alpha stays 1.
					val index = loaded?.premiumItems?.indexOfFirst { it === item }
					// With no Loaded list, size defaults to 3, but index is then null, so the size
					// never matters.
					val size = loaded?.premiumItems?.size ?: 3
					// Premium items fade out depending on their position and the number of items
					view.alpha = if (index != null && index >= 0) when (size) {
						0, 1 -> 0.5f
						2 -> if (index != 1) 0.66f else 0.33f
						else -> when (index) {
							1 -> 0.66f
							2 -> 0.33f
							else -> 1f
						}
					} else 1f
					// The listener is set again on every bind, so a recycled view always reports
					// the item it currently shows.
					view.setOnClickListener {
						bloc?.add(UserStatisticsEvent.ItemClicked(item))
					}
				}
			}
			val viewType = viewTypes.size
			viewTypes[UserStatisticItem::class] = viewType
			rowSpecs[viewType] = spec
		}
		RowSpec<Item, ListHeader, ListHeaderView>().also { spec ->
			spec.create { context ->
				view = ListHeaderView(context)
			}
			val viewType = viewTypes.size
			viewTypes[ListHeader::class] = viewType
			rowSpecs[viewType] = spec
		}
		RowSpec<Item, ListDivider, ListDividerView>().also { spec ->
			spec.create { context ->
				view = ListDividerView(context)
			}
			val viewType = viewTypes.size
			viewTypes[ListDivider::class] = viewType
			rowSpecs[viewType] = spec
		}
		RowSpec<Item, AllGamesButton, AllGamesButtonView>().also { spec ->
			spec.create { context ->
				view = AllGamesButtonView(context)
				bind {
					view.button.setOnClickListener { bloc?.add(UserStatisticsEvent.AllGamesClicked) }
				}
			}
			val viewType = viewTypes.size
			viewTypes[AllGamesButton::class] = viewType
			rowSpecs[viewType] = spec
		}
	}

	override val watcher: ModelWatcher<UserStatisticsState> = ModelWatcher.Builder<UserStatisticsState>().apply {
		childWatchers[UserStatisticsState.Loading::class.java] =
			ModelWatcher.Builder<UserStatisticsState.Loading>().apply {
				watch({ it }, byRef()) {
					recycler.submitList(listOf(LoadingItem()))
				}
			}.build()
		childWatchers[UserStatisticsState.Loaded::class.java] =
			ModelWatcher.Builder<UserStatisticsState.Loaded>().apply {
				// The comparator treats the state as changed only when the game of the week, the
				// bookmarks or the premium items are different references. A change only to
				// isActor, user or totalGamesCount does not re-render on its own.
				watch(
					{ it },
					{ prev: UserStatisticsState.Loaded, new: UserStatisticsState.Loaded ->
						prev.gameOfTheWeek !== new.gameOfTheWeek || prev.gameBookmarks !== new.gameBookmarks || prev.premiumItems !== new.premiumItems
					},
				) {
					renderItems(it)
				}
			}.build()
	}.build()

	init {
		layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		// A size of 0 by 0, constrained to all four parent edges, makes the list fill the parent
		// below a 24dp top margin.
		addView(recyclerView, createConstraintLayoutParams(0, 0).apply {
			topToTop = ConstraintLayout.LayoutParams.PARENT_ID
			topMargin = (24 * context.resources.displayMetrics.density).toInt()
			startToStart = ConstraintLayout.LayoutParams.PARENT_ID
			endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
			bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
			validate()
		})
	}

	private fun renderItems(state: UserStatisticsState.Loaded) {
		recycler.submit {
			// 10 is only the initial capacity; the list grows as needed.
			ArrayList<Item>(10).apply {
				add(
					ListHeader(
						key = "header".itemKey(),
						title = if (state.isActor) context.resources.getString(R.string.user_statistics_headline_actor)
						else context.resources.getString(R.string.user_statistics_headline, state.user.username),
						description = context.resources.getString(R.string.user_statistics_subline),
					),
				)
				state.gameOfTheWeek?.also {
					add(
						ListDivider(
							key = "game_of_the_week".itemKey(),
							title = context.resources.getString(R.string.user_statistics_game_of_the_week),
						),
					)
					add(it)
				}
				// An empty bookmarks list skips the section, so no divider appears without rows
				// under it.
				state.gameBookmarks.takeIf { it.isNotEmpty() }?.also {
					add(
						ListDivider(
							key = "game_bookmarks".itemKey(),
							title = if (state.isActor) context.resources.getString(R.string.user_statistics_game_bookmarks_actor)
							else context.resources.getString(R.string.user_statistics_game_bookmarks, state.user.username),
						),
					)
					addAll(it)
				}
				// When premium items exist, a hero divider, the items and the all-games button
				// follow in that order.
				state.premiumItems?.takeIf { it.isNotEmpty() }?.also {
					add(
						ListDivider(
							key = "premium_leaderboards".itemKey(),
							title = context.resources.getString(R.string.user_statistics_all_leaderboards),
							isHero = true,
						),
					)
					addAll(it)
					add(AllGamesButton(state.user.premium, state.totalGamesCount))
				} ?: if (state.isActor && state.user.premium) {
					add(AllGamesButton(state.user.premium, state.totalGamesCount))
				} else Unit
			}
		}
	}

}
