/*
 * Drives a game's profile screen: it gathers the game package, the actor user, this game's active
 * matches, the play count and startability into a Loaded state, then turns user events into
 * navigation or match creation. onStart watches the actor user and reruns load when bookmarks or
 * premium change. load builds a ReadyData snapshot and hands it to loadedState, which adds
 * players, pool matches, cost and puzzle, publishes Loaded, and then keeps forwarding pool match
 * updates as events. mapEventToState handles each event; PlayWith records a CreatingMatch job in
 * state before launching createMatch, which either opens the match or clears that job.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.billing.domain.models.jewelPrice
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import com.obledex.app.billing.domain.usecases.invoke
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.domain.usecases.StartMatchUseCase
import com.obledex.app.core.business.game.isGameAvailable
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.contentLanguageLocale
import com.obledex.app.core.business.gamepackage.domain.models.PackageJson
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.GroupsMatchOfferArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.PlayWithFriendsArgs
import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.domain.usecases.LoadPlayersUseCase
import com.obledex.app.feature.gamestart.domain.usecases.PoolMatchesUseCase
import com.obledex.app.feature.gamestart.domain.usecases.ShowMatchUseCase
import com.obledex.app.feature.poolmatches.domain.PoolMatchContext
import com.obledex.app.feature.poolmatches.domain.usecases.JoinPoolMatchUseCase
import com.obledex.app.feature.puzzle.domain.usecase.GetActivePuzzleUseCase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Depends on injected use cases and managers for every lookup, and starts in the Loading state
 * until load publishes Loaded or an error turns it into Error.
 */
internal class GameProfileViewModel(
    val destination: NavigationDestination,
    private val startMatch: StartMatchUseCase,
    private val joinPoolMatch : JoinPoolMatchUseCase,
    private val poolMatches: PoolMatchesUseCase,
    private val matchStartable : MatchStartableUseCase,
    private val loadPlayers: LoadPlayersUseCase,
    private val showMatchUseCase: ShowMatchUseCase,
    private val startMatchCost: StartMatchCostUseCase,
    private val buildConfig: EloBuildConfig,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val getActivePuzzle: GetActivePuzzleUseCase,
    private val navigator: EloNavigation,
    private val userManager: UserManager,
    private val gamePackageManager: GamePackageRepository,
    private val matchManager: MatchManager,
    private val scoringManager: ScoringManager,
    private val gamePackageRepository: GamePackageRepository
) : Bloc<GameProfileState, GameProfileEvent>(GameProfileState.Loading), ScreenViewModel {

    private val logger : Logger = EloLogger()

    /**
     * Construction fails with IllegalArgumentException when the destination has no args or they
     * are not GameProfileArgs, so every later use of args can rely on gameId and groupKey being
     * present.
     */
    internal val args: GameProfileArgs = destination.args?.let {
        it as? GameProfileArgs ?: throw IllegalArgumentException("unable to cast args to ${GameProfileArgs::class.java.simpleName}")
    } ?: throw IllegalArgumentException("no args provided")

    private val marker : Marker = Marker(args.gameId)

    /**
     * Calling start() here means loading is set in motion as soon as the view model is built, with
     * no separate call from the screen.
     */
    init {
        start()
    }

    override fun onStart() {
        // collectLatest cancels a running load when a newer user arrives, which also stops the
        // endless pool match collection started inside loadedState before a fresh one begins.
        coroutineScope.launch {
            // reload whenever the actor's bookmarks or premium status change
            userManager.actorUser
                .filterNotNull()
                .distinctUntilChanged { old: User, new: User ->
                    old.gameBookmarks == new.gameBookmarks && old.premium == new.premium
                }.collectLatest {
                    load()
                }
        }
    }

    /**
     * Wraps a state-transforming callback in an UpdateState event, so direct state updates pass
     * through the same event pipeline as user actions.
     */
    override fun mapUpdateStateEvent(callback: suspend GameProfileState.() -> GameProfileState?)
    : GameProfileEvent = GameProfileEvent.UpdateState(callback)

    /**
     * Any failure reported to the bloc becomes an OnError event, which mapEventToState turns into
     * the Error state.
     */
    override fun onError(error: Throwable) {
        add(GameProfileEvent.OnError)
    }

    /**
     * Snapshot of everything load fetched, handed to loadedState as one value.
     */
    internal data class ReadyData(
        val actorUser: User,
        val startable: MatchStartable,
        val gamePackage: GamePackage,
        val activeMatches: List<Match>,
        val totalMatchCount: Int,
        val contentLanguage: String?,
        val packageJson: PackageJson?
    )

    internal suspend fun load() {
        val gp = gamePackageManager.gamePackage(args.gameId)
        /**
         * A game id with no package cannot be shown, so the screen goes to Error and nothing else
         * is fetched.
         */
        if (gp == null) {
            add(GameProfileEvent.OnError)
            return
        }
        val packageJson = gamePackageRepository.packageJson(gp.id, gp.version)
        val actorUser = userManager.actorUser()
        /**
         * Takes the current value of the active match list once and keeps only this game's
         * matches; later changes to that list do not trigger a reload.
         */
        val activeMatches = matchManager.activeMatches.value.filter { it.gameId == args.gameId }
        /**
         * Falls back to 0 when the user has no scoring record or statistic for this game.
         */
        val totalMatchCount = scoringManager.absGameScoring(actorUser.userId, args.gameId)?.statistic?.total ?: 0
        val startable = matchStartable(
            actorUser = actorUser,
            gamePackage = gp,
            activeMatches = activeMatches,
            groupKey = args.groupKey
        )
        /**
         * Picks the content language from the actor's languages; it may be null, and
         * ChangeLanguage can replace it later.
         */
        val contentLanguage = gp.contentLanguageLocale(actorUser.languages)

        val readyData = ReadyData(
            actorUser = actorUser,
            startable = startable,
            gamePackage = gp,
            activeMatches = activeMatches,
            totalMatchCount = totalMatchCount,
            contentLanguage = contentLanguage,
            packageJson = packageJson
        )
        loadedState(readyData, args.withPoolMatches, args.poolMatchId)
    }

    private suspend fun loadedState(
        readyData: ReadyData,
        withPoolMatches: Boolean,
        poolMatchId: String?
    ) {
        // Only debuggable builds pick a random NPC; randomOrNull yields null when there are none,
        // so release builds always pass null.
        val npc = if (buildConfig.isDebuggable) {
            userManager.getNPCs().values.randomOrNull()
        } else null

        val players = loadPlayers(
            actorUser = readyData.actorUser,
            gamePackage = readyData.gamePackage,
            startable = readyData.startable,
            groupKey = args.groupKey,
            activeMatches = readyData.activeMatches,
            npc = npc
        )
        // Pool matches are fetched only when requested and the game is available; first() takes
        // just the initial emission so the Loaded state can be built before any updates arrive.
        val poolMatches = if (withPoolMatches && readyData.startable.isGameAvailable) {
            this.poolMatches.invoke(
                actorUser = readyData.actorUser,
                gameId = args.gameId,
                selectedPoolMatchId = poolMatchId
            ).first()
        } else emptyList()
        val showPremiumBarrier = !readyData.actorUser.premium
                && !readyData.actorUser.isGameBookmarked(args.gameId)
                && readyData.totalMatchCount >= 5
                && readyData.activeMatches.size >= 2
                && readyData.gamePackage.isPreview(EloClock.currentTimeMillis())

        // The cost of playing with friends, stored in state and checked again when PlayWithFriends
        // is handled.
        val cost = startMatchCost.invoke(
            actorUser = readyData.actorUser,
            gamePackage = readyData.gamePackage,
            groupKey = args.groupKey
        )
        val puzzleResult = getActivePuzzle.invoke(gameId = args.gameId)

        // Replaces whatever the current state is, including Error, with a fresh Loaded state.
        updateState {
            GameProfileState.Loaded(
                actor = readyData.actorUser,
                gamePackage = readyData.gamePackage,
                packageJson = readyData.packageJson,
                activeMatches = readyData.activeMatches.size,
                totalMatchCount = readyData.totalMatchCount,
                contentLanguage = readyData.contentLanguage,
                startable = readyData.startable,
                players = players,
                poolMatches = poolMatches,
                poolMatchId = poolMatchId,
                playWithFriendsCost = cost,
                activePuzzle = puzzleResult
            )
        }

        // Without pool matches loading ends here; otherwise this collect suspends load until
        // onStart's collectLatest cancels it, and the list already shown is passed as initial.
        if (!withPoolMatches) return
        this.poolMatches.invoke(
            actorUser = readyData.actorUser,
            gameId = args.gameId,
            selectedPoolMatchId = poolMatchId,
            initial = poolMatches
        ).collect {
            // Each update is routed through an event so that it is merged with the current Loaded
            // state in mapEventToState.
            add(GameProfileEvent.PoolMatchesUpdated(it))
        }
    }

    override fun mapEventToState(event: GameProfileEvent): Flow<GameProfileState> = when(event) {
        is GameProfileEvent.OnError -> flow {
            emit(GameProfileState.Error)
        }

        is GameProfileEvent.PoolMatchesUpdated -> flow {
            // Updates arriving while not Loaded are dropped.
            val state = currentState as? GameProfileState.Loaded ?: return@flow
            // Pool matches already marked invalid stay invalid: with A invalid and B valid in
            // state, an update of A valid and C yields A invalid and C as given, and B disappears.
            val invalidPoolMatches = state.poolMatches.mapNotNull { p -> p.matchId.takeIf { p.isValid == false } }.toSet()

            emit(state.copy(
                poolMatches = event.poolMatches.map { if (invalidPoolMatches.contains(it.matchId)) it.copy(isValid = false) else it }
            ))
        }

        is GameProfileEvent.GotoSubscription -> flow {
            navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.CloseupPremiumPackage)
        }

        is GameProfileEvent.PlayWith -> flow {
            // A non-null job means a match is already being created, so repeated taps are ignored.
            if (currentState.job != null) return@flow
            val state = currentState as? GameProfileState.Loaded ?: return@flow

            // Only MatchStartable.True goes ahead; any other startability sends the user to the
            // subscription screen instead of starting a match.
            when (event.player.startable) {
                is MatchStartable.True -> {
                    val cost = event.player.cost
                    // When the player has a cost and the user cannot afford it, the event ends
                    // without a state change.
                    if (cost != null && !checkSufficientHoldingAmount(cost)) return@flow
                }

                else -> {
                    navigator.navigate(ScreenName.Subscription, SubscriptionArgs())
                    return@flow
                }
            }

            // The job is set before the launch so the check above blocks a second PlayWith while
            // creation is in flight.
            emit(state.updateJob(Job.CreatingMatch(player = event.player)))

            // Launched in the bloc's scope so this flow completes at once; createMatch works from
            // the state captured before the job was set.
            coroutineScope.launch {
                createMatch(currentState = state, player = event.player)
            }
        }

        is GameProfileEvent.PlayWithFriends -> flow {
            val state = currentState as? GameProfileState.Loaded ?: return@flow
            val cost = state.playWithFriendsCost
            // Same affordability gate as PlayWith, applied to the cost computed for playing with
            // friends.
            if (cost != null && !checkSufficientHoldingAmount(cost)) return@flow

            // Forwards destination.result so the next screen can report its outcome to whoever
            // opened this one.
            navigator.navigate(
                screenName = ScreenName.PlayWithFriends,
                args = PlayWithFriendsArgs(
                    gameId = state.gamePackage.id,
                    contentLanguage = state.contentLanguage
                ),
                result = destination.result
            )
        }

        is GameProfileEvent.ChangeLanguage -> flow {
            // Changes only a Loaded state; in any other state the language choice is lost.
            updateStateOf<GameProfileState.Loaded> {
                it.copy(contentLanguage = event.language)
            }
        }

        is GameProfileEvent.SelectGroup -> flow {
            val state = currentState as? GameProfileState.Loaded ?: return@flow

            navigator.navigate(
                screenName = ScreenName.GroupsMatchOffer,
                args = GroupsMatchOfferArgs(
                    gameId = state.gamePackage.id,
                    contentLanguage = state.contentLanguage
                ),
                result = destination.result
            )
        }

        else -> emptyFlow()
    }

    /**
     * A pool match player joins that existing pool match through a PoolMatchContext; any other
     * player starts a new match against that single player, paying the jewel price from its cost
     * if it has one.
     */
    internal suspend fun createMatch(currentState: GameProfileState.Loaded, player: GameStartPlayer) {
        val match = (player as? GameStartPlayer.PoolMatch)?.poolMatch?.let { poolMatch ->
            PoolMatchContext(poolMatch, joinPoolMatch)
        } ?: startMatch(
            actorUser = currentState.actor,
            players = listOf(player),
            gameId = args.gameId,
            groupKey = args.groupKey,
            contentLanguage = currentState.contentLanguage,
            jewelPrice = player.cost?.price?.jewelPrice
        )
        // On success the result is published to the caller before the match is shown; the
        // CreatingMatch job is left set.
        if (match != null) {
            destination.result?.value = GameStartResult.MatchCreated(matchContext = match)
            showMatchUseCase.invoke(matchContext = match, destination = destination)
        } else updateState {
            // On failure the job is cleared only if state still holds a CreatingMatch for this
            // same player, compared by data class equality, so a newer state is not overwritten.
            if (it is GameProfileState.Loaded && it.job == Job.CreatingMatch(player)) it.updateJob(null) else it
        }
    }

    /**
     * Long-running action tracked in the Loaded state; while one is set, PlayWith events are
     * ignored.
     */
    sealed class Job {
        data class CreatingMatch(val player: GameStartPlayer) : Job()

        object TryingGame : Job()
    }

}
