/*
 * Drives the start screen as a state reducer that begins in Loading. On creation it launches one
 * job that combines the actor, the played count and the game of the week. Each emission loads the
 * games, maps them into sections and writes a Loaded state. flatMapLatest then switches to a
 * second stream of pool match groups, jewels and the active match count, which patches the Loaded
 * state. Errors reported through handleError replace the state with Error, and a Reload event
 * there restarts the job.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.gamestart.domain.usecases.LoadGamesUseCase
import com.obledex.app.feature.poolmatches.domain.repository.PoolMatchManager
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * A dedicated list instance marks pool matches as still loading. Loaded.poolMatchesLoading
 * compares by identity, so this sentinel is distinguished from any real empty result.
 */
private val LoadingPoolMatches: List<PoolMatchGroup> = ArrayList<PoolMatchGroup>()

class GamesViewModel(
    private val actorManager: ActorManager,
    private val scoringManager: ScoringManager,
    private val challengeManager: ChallengeManager,
    private val poolMatchManager: PoolMatchManager,
    private val matchManager: MatchManager,
    private val loadGames: LoadGamesUseCase,
    private val mapGamesSection: GamesSectionMapper,
    private val observeAsset: ObserveAssetUseCase,
    val navigator: EloNavigation,
) : AbstractStateReducerFlowViewModel<GamesViewModel.State, GamesViewModel.Event>(
    initialState = State.Loading,
) {

    private val logger = EloLogger()
    // Jobs are tracked by JobName within the view model's coroutine scope; start() launches its
    // pipeline under Run.
    private val jobs = Jobs<JobName>(coroutineScope)

    init {
        logger.debug { "init" }
        start()
    }

    //region EVENT

    private fun start() {
        // filterNotNull holds the combine back until both an actor and a played count exist. The
        // game of the week may stay null.
        jobs.launch(JobName.Run) {
            combine(
                actorManager.actorUser.filterNotNull(),
                scoringManager.totalPlayedCount.filterNotNull(),
                challengeManager.gameOfTheWeek
            ) { actor, totalPlayedCount, week ->
                Triple(actor, totalPlayedCount, week)
            }.onEach { (actor, totalPlayedCount, week) ->
                val bookmarks = actor.bookmarkedGameIds
                // The trailing filter excludes any game tagged PuzzleOnly or RoomOnly from the
                // start screen.
                val games = loadGames(
                    totalPlayedCount,
                    gameOfTheWeek = week,
                    bookmarkedGameIds = bookmarks
                ) {
                    !it.tags.contains(GameCategory.PuzzleOnly) && !it.tags.contains(
                        GameCategory.RoomOnly
                    )
                }
                // The mapper expects keys to be gameIds. If two games share an id, the later one
                // wins.
                val map = games.associateBy { it.gameId }
                val sections = mapGamesSection(actor, totalPlayedCount, map, week)
                // The first Loaded state sets poolMatches to the loading sentinel when bookmarks
                // exist, otherwise null, and reads the current active match count synchronously.
                // Later emissions use copy, so pool matches, jewels, matchCount and showAllFlag
                // survive.
                updateState { existing ->
                    if (existing !is State.Loaded) {
                        // Initialize state
                        State.Loaded(
                            actor = actor,
                            gameOfTheWeek = week,
                            sections = sections,
                            poolMatches = if (bookmarks.isEmpty()) null else LoadingPoolMatches,
                            totalPlayedCount = totalPlayedCount,
                            matchCount = matchManager.activeMatches.value.size
                        )
                    } else {
                        existing.copy(
                            actor = actor,
                            gameOfTheWeek = week,
                            sections = sections,
                            totalPlayedCount = totalPlayedCount,
                        )
                    }
                }
            }.flatMapLatest { (actor, _, _) ->
                // Create a combined flow that either emits null immediately or the group flow
                logger.debug { "flatMapLatest: bookmarks=${actor.gameBookmarks}" }
                // flatMapLatest cancels the previous inner flow on every new triple. With no
                // bookmarks, this emits null once, which clears the sentinel.
                val poolMatches = if (actor.gameBookmarks.isNullOrEmpty()) {
                    flowOf(null)
                } else {
                    // Matches are grouped per game and sorted by priority ascending, then newest
                    // first. For sortDate times of 1000 and 2000, the keys are MAX-1000 and
                    // MAX-2000, so 2000 comes first.
                    poolMatchManager.poolMatches.map { matches ->
                        matches
                            .groupBy { it.gameId }
                            .values
                            .map { PoolMatchGroup(it) }
                            .sortedWith(
                                compareBy({ it.priority }, { Long.MAX_VALUE - it.sortDate.time })
                            )
                    }
                }
                // distinctUntilChanged emits only when the number of active matches actually
                // changes.
                val matchCounts = matchManager.activeMatches.map { it.size }.distinctUntilChanged()
                // combine emits nothing until each of the three flows has produced at least one
                // value.
                combine(
                    poolMatches,
                    observeAsset(Asset.Jewel),
                    matchCounts,
                ) { groups, jewels, matchCount ->
                    Triple(groups, jewels, matchCount)
                }
            }.onEach { (poolMatchGroups, jewels, matchCount) ->
                logger.debug { "onEach: matchCount=$matchCount" }
                // Only a Loaded state is patched; for any other state the lambda returns null.
                updateState { existing ->
                    when (existing) {
                        is State.Loaded -> existing.copy(
                            poolMatches = poolMatchGroups,
                            jewels = jewels,
                            matchCount = matchCount,
                        )

                        else -> null
                    }
                }
            }.collect()
        }
    }

    // In the reducers shown, only Reload (in Error) and ShowAll (in Loaded) change anything. Start
    // and Stop fall through unchanged.
    sealed class Event {
        data object Start : Event()
        data object Reload : Event()
        data object Stop : Event()
        data object ShowAll : Event()
    }

    //endregion

    //region REDUCER

    override fun reduce(state: State, event: Event): State {
        // Loading ignores every event.
        return when (state) {
            is State.Loaded -> reduceLoaded(state, event)
            is State.Error -> reduceError(state, event)
            else -> state
        }
    }

    private fun reduceError(state: State.Error, event: Event): State {
        return when (event) {
            Event.Reload -> {
                // Relaunches the pipeline. The state stays Error with reloading set until the
                // first emission, when `existing !is Loaded` builds a fresh Loaded.
                start()
                state.copy(
                    reloading = true
                )
            }

            else -> state
        }
    }

    private fun reduceLoaded(state: State.Loaded, event: Event): State {
        return when (event) {
            // Setting the flag forces the derived showAll to true regardless of activity.
            Event.ShowAll -> state.copy(showAllFlag = true)
            else -> state
        }
    }


    //endregion

    override fun handleError(error: Throwable) {
        logger.error(error) { "error occurred" }
        // Any previous state, Loaded included, is replaced by a new Error with reloading false.
        updateState { State.Error() }
    }

    override fun dispose() {
        super.dispose()
        logger.debug { "dispose" }
    }

    //region STATE

    sealed class State {
        data object Loading : State()

        data class Error(
            val reloading: Boolean = false
        ) : State()

        data class Loaded(
            val actor: User,
            val gameOfTheWeek: GameOfTheWeek?,
            val sections: List<GamesSection>,
            val poolMatches: List<PoolMatchGroup>? = null,
            val jewels: Int? = null,
            val totalPlayedCount: Int,
            val matchCount: Int = 0,
            val showAllFlag: Boolean = false,
        ) : State() {
            // Everything is shown once the user has played, has matches or bookmarks
            val showAll: Boolean = showAllFlag || totalPlayedCount > 0 || matchCount > 0 ||
                !actor.gameBookmarks.isNullOrEmpty()
            /**
             * Derived values are recomputed on each construction, including copy. This one stays
             * true only while poolMatches is the exact sentinel instance.
             */
            val poolMatchesLoading: Boolean = poolMatches === LoadingPoolMatches
        }
    }

    //endregion

    private enum class JobName {
        /**
         * The only job name, used by start() for the main pipeline.
         */
        Run
    }
}
