/*
 * Shows the games screen: a toolbar holding a start-match icon button, above a vertical list that
 * is rebuilt from each GamesState the bloc emits. The init block builds a ModelWatcher with one
 * child watcher per state class (Loading, Onboarding, Loaded), so each state type gets its own
 * rules for when to update the button and when to re-render. Re-rendering goes through
 * renderItems, which builds lanes with createLanes, wraps them in a SectionItemList and hands it
 * to the recycler. The decoration shares that list through the submit callback, and onClear
 * disposes the recycler and drops that shared list.
 */
package com.obledex.app.screens.games.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.obledex.app.core.android.recyclerview.BounceEdgeEffectFactory
import com.obledex.app.core.android.recyclerview.OrientationAwareRecyclerView
import com.obledex.app.core.android.recyclerview.dsl.Recycler
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.DefaultToolbar
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.isLaneUnlocked
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.components.list.model.ItemSection
import com.obledex.app.core.components.list.model.SectionDivider
import com.obledex.app.core.components.list.model.SectionItemList
import com.obledex.app.core.components.list.view.VerticalItemListDecoration
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.LoadingItem
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.bloc.GamesEvent
import com.obledex.app.screens.games.bloc.GamesState
import com.obledex.app.screens.games.bloc.createLanes
import com.obledex.app.screens.games.model.HarrysOnboardingItem
import com.obledex.app.screens.games.model.OnboardingStage
import com.obledex.app.screens.games.model.StartMatchItem
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlin.time.measureTime
import splitties.dimensions.dip
import splitties.resources.drawable
import splitties.resources.str
import splitties.views.bottomPadding
import splitties.views.existingOrNewId
import splitties.views.dsl.constraintlayout.lParams

class GamesView(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : AbstractBlocView<GamesState, Any>(context, attrs, defStyleAttr) {

	internal val recyclerView: OrientationAwareRecyclerView

	override val watcher: ModelWatcher<GamesState>

	private val logger = EloLogger()
	private val toolbar: DefaultToolbar
	private val gameStartButton: DefaultButton
	private val itemListDecoration: VerticalItemListDecoration
	private val recycler: Recycler<Item>

	init {

		/**
		 * Init toolbar
		 */
		toolbar = DefaultToolbar(context).apply {
			setTitle(str(R.string.games_toolbar_title))
		}

		/**
		 * Init gameStartButton
		 */
		val drawable = context.drawable(R.drawable.icon_add)
		// One StartMatchItem is created here and sent with every click of the button.
		val item = StartMatchItem()
		gameStartButton = DefaultButton(context).apply {
			id = View.NO_ID
			makeIconButton(drawable, size = BaseButton.Size.Normal)
			// Hidden at first; only the Onboarding watcher (when the Pool lane is unlocked) and
			// the Loaded watcher make it visible.
			visibility = View.GONE
			setOnClickListener {
				// bloc is nullable, so a click before a bloc is attached sends nothing.
				bloc?.add(GamesEvent.StartMatch(item))
			}
		}

		/**
		 * Init recyclerView
		 */
		itemListDecoration = VerticalItemListDecoration(context)

		recyclerView = OrientationAwareRecyclerView(this.context).apply {
			id = View.NO_ID

			layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

			addItemDecoration(itemListDecoration)
			clipToPadding = false
			// With clipToPadding off, items scroll through the 30dp bottom padding instead of
			// being cut off above it, while the last item can still rise clear of the edge.
			bottomPadding = dip(30)
			edgeEffectFactory = BounceEdgeEffectFactory()
			isVerticalScrollBarEnabled = false
		}

		/**
		 * Init recycler
		 */
		recycler = GamesViewRecycler.create(this)

		/**
		 * Init watcher
		 */
		val builder = ModelWatcher.Builder<GamesState>()

		val loadingBuilder = ModelWatcher.Builder<GamesState.Loading>()
		// Loading replaces the whole list with a single LoadingItem, and the toolbar progress
		// indicator stays off.
		loadingBuilder.watch({ it }, byRef()) {
			toolbar.setShowProgress(false)
			recycler.submitList(listOf(LoadingItem()))
		}
		builder.childWatchers[GamesState.Loading::class.java] = loadingBuilder.build()

		val onboardingBuilder = ModelWatcher.Builder<GamesState.Onboarding>()
		onboardingBuilder.watch({ it }, byRef()) {
			toolbar.setShowProgress(false)
		}
		// Runs only when actorUser is swapped for another reference; the button shows only when
		// the Pool lane is unlocked for that user.
		onboardingBuilder.watch(GamesState.Onboarding::actorUser, byRef()) {
			gameStartButton.visibility = when {
				it.isLaneUnlocked(UnlockedLane.Pool) -> View.VISIBLE
				else -> View.GONE
			}
		}
		// The comparator returns true to request a render: onboardingStage is compared with
		// equals, and every other listed field by reference, so a field not listed here never
		// triggers a redraw.
		onboardingBuilder.watch({ it }, { s1, s2 ->
			s1.onboardingStage != s2.onboardingStage ||
				s1.actorUser !== s2.actorUser ||
				s1.actorBookmarks !== s2.actorBookmarks ||
				s1.actorPoolMatches !== s2.actorPoolMatches ||
				s1.friends !== s2.friends ||
				s1.gameOfTheWeek !== s2.gameOfTheWeek ||
				s1.activeMatches !== s2.activeMatches ||
				s1.poolMatches !== s2.poolMatches ||
				s1.randomFriendPoolMatch !== s2.randomFriendPoolMatch ||
				s1.onlineStatus !== s2.onlineStatus ||
				s1.counters !== s2.counters
		}) { state ->
			renderItems(state)
		}
		builder.childWatchers[GamesState.Onboarding::class.java] = onboardingBuilder.build()

		val loadedBuilder = ModelWatcher.Builder<GamesState.Loaded>()
		loadedBuilder.watch({ it }, byRef()) {
			toolbar.setShowProgress(false)
			gameStartButton.visibility = View.VISIBLE
		}
		// Same reference checks as the Onboarding watcher, but without onboardingStage, since
		// Loaded renders no onboarding header.
		loadedBuilder.watch({ it }, { s1, s2 ->
			s1.actorUser !== s2.actorUser ||
				s1.actorBookmarks !== s2.actorBookmarks ||
				s1.actorPoolMatches !== s2.actorPoolMatches ||
				s1.friends !== s2.friends ||
				s1.gameOfTheWeek !== s2.gameOfTheWeek ||
				s1.activeMatches !== s2.activeMatches ||
				s1.poolMatches !== s2.poolMatches ||
				s1.randomFriendPoolMatch !== s2.randomFriendPoolMatch ||
				s1.onlineStatus !== s2.onlineStatus ||
				s1.counters !== s2.counters
		}) { state ->
			renderItems(state)
		}
		builder.childWatchers[GamesState.Loaded::class.java] = loadedBuilder.build()

		watcher = builder.build()

		logger.debug { "init" }

		/**
		 * Init the Root View
		 */
		addView(
			toolbar,
			lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT) {
				topToTop = ConstraintLayout.LayoutParams.PARENT_ID
				startToStart = ConstraintLayout.LayoutParams.PARENT_ID
				endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
			}
		)

		// The start button sits inside the toolbar, aligned to its end
		toolbar.addView(
			gameStartButton,
			lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
				val endMarginValue = spacings.dip.sm
				endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
				// marginEnd only exists from API 17; older devices fall back to rightMargin, which
				// is not mirrored for right-to-left layouts.
				if (Build.VERSION.SDK_INT >= 17) {
					marginEnd = endMarginValue
				} else {
					rightMargin = endMarginValue
				}
				topToTop = ConstraintLayout.LayoutParams.PARENT_ID
				bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
			}
		)

		addView(
			recyclerView,
			lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT) {
				// existingOrNewId gives the toolbar an id if it has none, so the list can be
				// constrained below it.
				topToBottom = toolbar.existingOrNewId
				startToStart = ConstraintLayout.LayoutParams.PARENT_ID
				endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
				bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
			}
		)

		/**
		 * Disable change animations for updated items.
		 */
		(recyclerView.itemAnimator as? SimpleItemAnimator)?.apply {
			// Without this, each rebind of an item changed by a new state would cross-fade.
			supportsChangeAnimations = false
		}
	}

	/**
	 * After this the decoration no longer holds the last submitted list.
	 */
	override fun onClear() {
		recycler.dispose()
		itemListDecoration.itemList = null
	}

	@OptIn(ExperimentalTime::class)
	private fun renderItems(state: GamesState.Onboarding) {
		recycler.submit(
			{
				// The first lambda receives the list that was built; the decoration gets it only
				// if it is an ItemList, and null otherwise.
				itemListDecoration.itemList = it as? ItemList
			}
		) {
			// 2 is only an initial capacity; the list grows with the number of lanes.
			ArrayList<ItemSection>(2).apply {

				state.onboardingStage?.let { stage ->
					when (stage) {
						// Start shows an empty state greeting the user by username; any other
						// stage adds a header only when its showHarry flag is set, and a null
						// stage adds none.
						OnboardingStage.Start -> {
							add(
								ItemSection(
									item = EmptyState(
										title =
											str(
												R.string.games_empty_state_headline,
												state.actorUser.username
											),
										subtitle = str(R.string.games_empty_state_subline)
									)
								)
							)
						}

						else -> stage.takeIf { it.showHarry }?.let { harriesState ->
							add(
								ItemSection(
									item = HarrysOnboardingItem(harriesState)
								)
							)
						}
					}
				}

				TimeSource.Monotonic.measureTime {
					// Lanes are appended after any onboarding header, so the header is never among
					// the indexed lanes.
					state.createLanes().forEachIndexed { index, item ->
						add(
							ItemSection(
								item = item,
								decorator = when {
									// Only lanes after the first get a divider: with three lanes,
									// index 0 gets none and indexes 1 and 2 each get a
									// SectionDivider.
									index > 0 -> SectionDivider
									else -> null
								}
							)
						)
					}
				}
			}.let {
				SectionItemList(renderers = it)
			}
		}
	}

	@OptIn(ExperimentalTime::class)
	private fun renderItems(state: GamesState.Loaded) {
		recycler.submit(
			{
				itemListDecoration.itemList = it as? ItemList
			}
		) {
			ArrayList<ItemSection>(2).apply {
				TimeSource.Monotonic.measureTime {
					// Each lane becomes its own section with no per-section decorator.
					state.createLanes().forEach {
						add(
							ItemSection(
								item = it
							)
						)
					}
				}
			}
				.let {
					// Here the divider is set once on the whole list rather than per section as in
					// the Onboarding overload.
					SectionItemList(
						renderers = it,
						decorator = SectionDivider
					)
				}
		}
	}
}
