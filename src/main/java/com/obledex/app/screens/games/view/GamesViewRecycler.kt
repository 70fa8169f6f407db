/*
 * Builds the list adapter setup for the games screen by adopting the GamesView's RecyclerView and
 * registering one row spec per item class. Each registration reads the current size of viewTypes,
 * maps the item's class to that number and stores the spec in rowSpecs under the same number, so
 * the order of the run blocks fixes every view type. Create blocks build each row view, giving the
 * lifecycle owner to the views that take one. The bind blocks set inside create attach listeners
 * that turn taps or view events into GamesEvent values for gamesView.bloc.
 */
package com.obledex.app.screens.games.view

import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.android.recyclerview.dsl.Recycler
import com.obledex.app.core.android.recyclerview.dsl.RowSpec
import com.obledex.app.core.android.widget.items.ButtonItemView
import com.obledex.app.core.components.items.LoadingItemView
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.models.list.ButtonItem
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.LoadingItem
import com.obledex.app.screens.games.bloc.GamesEvent
import com.obledex.app.screens.games.model.HarrysOnboardingItem
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.view.lanes.LockedLaneItemView
import com.obledex.app.screens.games.view.lanes.PoolMatchesItemView
import com.obledex.app.screens.games.view.lanes.PremiumLaneItemView
import com.obledex.app.screens.games.view.lanes.SetBookmarkItemView

/**
 * Holds no state of its own; every call to create registers the full set of row specs again on the
 * Recycler it adopts.
 */
object GamesViewRecycler {
    
    /**
     * The listeners capture gamesView and read gamesView.bloc only when a tap or event happens, so
     * a bloc set after this call is still reached, and a null bloc makes the safe call drop the
     * event.
     */
    fun create(gamesView: GamesView): Recycler<Item> {
        return Recycler.adopt(gamesView.recyclerView) {
            // Each row spec gets the next free view type, keyed by its item class
            // Register Loading ViewType
            run {
                // Loading rows register no bind block, so no item data or listener is attached to
                // the view when it is shown.
                val spec = RowSpec<Item, LoadingItem, LoadingItemView>().apply {
                    create { context ->
                        view = LoadingItemView(context)
                    }
                }
                // Size is read before the insert, so each class gets the next free number: if both
                // maps start empty, LoadingItem gets 0, EmptyState 1, ButtonItem 2 and so on up to
                // LaneItem.Premium at 11. A class must be registered once only, since a repeated
                // key leaves the size unchanged and the next class would take a number already in
                // use.
                val size = viewTypes.size
                viewTypes[LoadingItem::class] = size
                rowSpecs[size] = spec
            }

            // Register EmptyState (Onboarding) ViewType
            run {
                val spec = RowSpec<Item, EmptyState, OnboardingStartView>().apply {
                    create { context ->
                        view = OnboardingStartView(context).apply {
                            // The onboarding view gets the screen's lifecycle owner as soon as it
                            // is created, before any item is bound to it.
                            setLifecycleOwner(gamesView.lifecycleOwner)
                        }
                        bind {
                            // Setting the listener in bind replaces any listener left on a reused
                            // view; the event carries no data from the bound EmptyState.
                            view.button.setOnClickListener {
                                gamesView.bloc?.add(GamesEvent.SelectCategory)
                            }
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[EmptyState::class] = size
                rowSpecs[size] = spec
            }

            // Register Button ViewType
            run {
                val spec = RowSpec<Item, ButtonItem, ButtonItemView>().apply {
                    create { context ->
                        view = ButtonItemView(context).apply {
                            // Full width and wrap-content height keep the button row as wide as
                            // the list whatever the item's content.
                            layoutParams = RecyclerView.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[ButtonItem::class] = size
                rowSpecs[size] = spec
            }

            // Register HarrysOnboardingItem ViewType
            run {
                val spec = RowSpec<Item, HarrysOnboardingItem, HarrysOnboardingItemView>().apply {
                    create { context ->
                        view = HarrysOnboardingItemView(context).apply {
                            // The lifecycle owner is attached once per created view, not on each
                            // bind.
                            setLifecycleOwner(gamesView.lifecycleOwner)
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[HarrysOnboardingItem::class] = size
                rowSpecs[size] = spec
            }

            // Register Lane Items
            run {
                val spec = RowSpec<Item, LaneItem.Locked, LockedLaneItemView>().apply {
                    create { context ->
                        view = LockedLaneItemView(context)
                        bind { item ->
                            view.button.setOnClickListener {
                                // The inner button always asks to unlock the lane taken from
                                // item.taskType.unlockedLane, whether or not the task is
                                // completed.
                                gamesView.bloc?.add(GamesEvent.UnlockLane(item.taskType.unlockedLane))
                            }
                            view.setOnClickListener {
                                // A tap on the whole row unlocks the same lane only when the item
                                // is completed; otherwise it opens the view's info dialog.
                                if (item.isCompleted) {
                                    gamesView.bloc?.add(GamesEvent.UnlockLane(item.taskType.unlockedLane))
                                } else {
                                    view.showInfoDialog()
                                }
                            }
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[LaneItem.Locked::class] = size
                rowSpecs[size] = spec
            }
            run {
                val spec = RowSpec<Item, LaneItem.SetBookmark, SetBookmarkItemView>().apply {
                    create { context ->
                        view = SetBookmarkItemView(context)
                        bind { item ->
                            view.icon.setOnClickListener {
                                // The index is read from the item bound at that moment, so a
                                // reused view sends the index of its current row.
                                gamesView.bloc?.add(GamesEvent.SetBookmark(item.index))
                            }
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[LaneItem.SetBookmark::class] = size
                rowSpecs[size] = spec
            }
            run {
                // GameBookmark, Pool, Friends, GameOfTheWeek and NewbiePool share
                // PoolMatchesItemView but are registered one by one, so each class gets its own
                // view type and RecyclerView keeps and reuses their views in separate pools.
                val spec = RowSpec<Item, LaneItem.GameBookmark, PoolMatchesItemView>().apply {
                    create { context ->
                        view = PoolMatchesItemView(context).apply {
                            setLifecycleOwner(gamesView.lifecycleOwner)
                        }
                        bind {
                            // Events the view raises are passed to the bloc unchanged; this lambda
                            // adds no checks of its own.
                            view.setOnEvent { event ->
                                gamesView.bloc?.add(event)
                            }
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[LaneItem.GameBookmark::class] = size
                rowSpecs[size] = spec
            }
            run {
                // Same setup as the bookmark lane; only the item class and its view type number
                // differ.
                val spec = RowSpec<Item, LaneItem.Pool, PoolMatchesItemView>().apply {
                    create { context ->
                        view = PoolMatchesItemView(context).apply {
                            setLifecycleOwner(gamesView.lifecycleOwner)
                        }
                        bind {
                            view.setOnEvent { event ->
                                gamesView.bloc?.add(event)
                            }
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[LaneItem.Pool::class] = size
                rowSpecs[size] = spec
            }
            run {
                // Friends lanes are wired the same way, with view events passed straight to the
                // bloc.
                val spec = RowSpec<Item, LaneItem.Friends, PoolMatchesItemView>().apply {
                    create { context ->
                        view = PoolMatchesItemView(context).apply {
                            setLifecycleOwner(gamesView.lifecycleOwner)
                        }
                        bind {
                            view.setOnEvent { event ->
                                gamesView.bloc?.add(event)
                            }
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[LaneItem.Friends::class] = size
                rowSpecs[size] = spec
            }
            run {
                // Game of the week rows reuse the pool view and forward its events unchanged.
                val spec = RowSpec<Item, LaneItem.GameOfTheWeek, PoolMatchesItemView>().apply {
                    create { context ->
                        view = PoolMatchesItemView(context).apply {
                            setLifecycleOwner(gamesView.lifecycleOwner)
                        }
                        bind {
                            view.setOnEvent { event ->
                                gamesView.bloc?.add(event)
                            }
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[LaneItem.GameOfTheWeek::class] = size
                rowSpecs[size] = spec
            }
            run {
                // Newbie pool rows follow the same pattern as the other pool-backed lanes.
                val spec = RowSpec<Item, LaneItem.NewbiePool, PoolMatchesItemView>().apply {
                    create { context ->
                        view = PoolMatchesItemView(context).apply {
                            setLifecycleOwner(gamesView.lifecycleOwner)
                        }
                        bind {
                            view.setOnEvent { event ->
                                gamesView.bloc?.add(event)
                            }
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[LaneItem.NewbiePool::class] = size
                rowSpecs[size] = spec
            }
            run {
                // Premium lanes use their own view and, unlike the pool-backed lanes, get no
                // lifecycle owner; their events reach the bloc the same way.
                val spec = RowSpec<Item, LaneItem.Premium, PremiumLaneItemView>().apply {
                    create { context ->
                        view = PremiumLaneItemView(context)
                        bind {
                            view.setOnEvent { event ->
                                gamesView.bloc?.add(event)
                            }
                        }
                    }
                }
                val size = viewTypes.size
                viewTypes[LaneItem.Premium::class] = size
                // This is the last registration, so LaneItem.Premium holds the highest view type
                // number.
                rowSpecs[size] = spec
            }
        }
    }
}
