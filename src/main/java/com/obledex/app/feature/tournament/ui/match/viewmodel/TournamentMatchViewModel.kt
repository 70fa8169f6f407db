/*
 * Runs a single tournament match screen as a Bloc that turns Events into one of four States:
 * Loading, Loaded, Finished or Error. On start a Reload cancels running jobs and launches a load
 * that builds up Loading step by step. It fetches the game package, match context, tournament,
 * downloaded files, actor user and optional leaderboard, emits Loaded, then watches the match for
 * errors. A finished match, a deleted match or an error on a finished match becomes an
 * AcknowledgeResults event, which acknowledges the result, waits for it and emits Finished with
 * fresh progress and scores. Surrender, back from Error and going to the tournament quit and
 * acknowledge the match, through its context or through the match manager.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.domain.usecases.MatchErrorsUseCase
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.TournamentMatchArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.puzzle.domain.models.TestMatchContext
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.buyIn
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentLeaderboardUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentMatchScoresUseCase
import com.obledex.app.game.domain.usecases.DownloadGamePackageUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.seconds

/**
 * Screen view model for one tournament match. It also implements ScreenViewModel, so the back
 * press is routed to handleBack.
 */
class TournamentMatchViewModel(
    internal val destination: NavigationDestination,
    private val userManager: UserManager,
    private val matchManager: MatchManager,
    private val gamePackageManager: GamePackageRepository,
    private val downloadGamePackage: DownloadGamePackageUseCase,
    private val tournamentRepository: TournamentRepository,
    internal val navigator: EloNavigation,
    private val eloScreens: EloScreens,
    private val applicationScope: ApplicationScope,
    private val loadTournamentLeaderboardUseCase: LoadTournamentLeaderboardUseCase,
    private val tournamentMatchScores: TournamentMatchScoresUseCase,
    private val groupManager: GroupManager,
    private val matchErrors: MatchErrorsUseCase,
    private val buildConfig: EloBuildConfig,
) : Bloc<TournamentMatchViewModel.State, TournamentMatchViewModel.Event>(State.Loading()), ScreenViewModel {
    private val logger = EloLogger()
    /**
     * Construction throws IllegalArgumentException when the destination has no args or they are
     * not TournamentMatchArgs. Match key, game id and tournament id all come from here.
     */
    internal val args = (destination.args ?: throw IllegalArgumentException("no args provided")) as? TournamentMatchArgs
        ?: throw IllegalArgumentException("unable to cast args to ${TournamentMatchArgs::class.java.simpleName}")
    /**
     * Named background jobs bound to the Bloc's coroutineScope. Reload calls cancelAll on them
     * before it starts a new load.
     */
    private val jobs = Jobs<JobName>(coroutineScope)

    /**
     * Property initializers run in declaration order, so args and jobs are already set when
     * start() runs here.
     */
    init {
        start()
    }

    private enum class JobName {
        Load,
        AcknowledgeResults,
        Surrender,
    }

    /**
     * Every state exposes the same four nullable fields, so an Error or a Loading can be built
     * from whatever state is current.
     */
    sealed class State {
        abstract val matchContext: AbstractMatchContext?
        abstract val gamePackage: GamePackage?
        abstract val actor: User?
        abstract val tournament: Tournament?

        data class Loading(
            override val matchContext: AbstractMatchContext? = null,
            override val gamePackage: GamePackage? = null,
            override val actor: User? = null,
            override val tournament: Tournament? = null,
            val isAcknowledgeResults: Boolean = false,
            val reloadCount: Int = 0,
        ) : State() {
            // Returns a copy in which only the match context is replaced.
            override fun update(matchContext: AbstractMatchContext?): State {
                return copy(matchContext = matchContext)
            }
        }

        data class Loaded(
            override val tournament: Tournament,
            override val matchContext: AbstractMatchContext,
            override val actor: User,
            val files: GamePackageFiles,
            val actorRank: TournamentLeaderboardEntry?,
            val isSurrendering: Boolean = false,
            val allowEmojis: Boolean = true,
        ) : State() {
            /**
             * Derived from the match context, so it cannot drift apart from the context's own
             * package.
             */
            override val gamePackage: GamePackage
                get() = matchContext.gamePackage

            /**
             * The !! makes a null context throw NullPointerException, because Loaded needs a
             * context.
             */
            override fun update(matchContext: AbstractMatchContext?): State {
                return copy(matchContext = matchContext!!)
            }
        }

        data class Finished(
            override val matchContext: AbstractMatchContext,
            override val actor: User,
            override val tournament: Tournament,
            val tournamentProgress: TournamentProgress?,
            val actorRank: TournamentLeaderboardEntry?,
            val scores: TournamentMatchScores,
            val tournamentEnded: Boolean = false,
            val buyIn: AssetPrice? = null,
            val creatingMatch: Boolean = false,
        ) : State() {
            override val gamePackage: GamePackage
                get() = matchContext.gamePackage

            /**
             * Like Loaded, Finished needs a non-null context, and null here throws.
             */
            override fun update(matchContext: AbstractMatchContext?): State {
                return copy(matchContext = matchContext!!)
            }
        }

        /**
         * gamePackage defaults to the package of the given context, or null when there is no
         * context.
         */
        data class Error(
            override val matchContext: AbstractMatchContext?,
            override val gamePackage: GamePackage? = matchContext?.gamePackage,
            override val actor: User? = null,
            override val tournament: Tournament? = null,
            val quittingMatch: Boolean = false,
        ) : State() {
            override fun update(matchContext: AbstractMatchContext?): State {
                return copy(matchContext = matchContext)
            }
        }

        /**
         * The default argument re-reads the current context, so update() with no argument gives an
         * equivalent copy.
         */
        abstract fun update(matchContext: AbstractMatchContext? = this.matchContext): State
    }

    sealed class Event {
        data class Reload(val matchKey: MatchKey? = null) : Event()
        /**
         * match can be any MatchInput, and a Match instance is handed to the context as it is.
         * matchDeleted also marks the tournament as ended, and forceResults forces the
         * acknowledgement.
         */
        data class AcknowledgeResults(val match: MatchInput, val matchDeleted: Boolean = false, val forceResults: Boolean = false) : Event()
        data class Error(val throwable: Throwable? = null) : Event()
        object GoToTournament : Event()
        /**
         * Wraps a state-transform callback. mapUpdateStateEvent builds it so that updateState
         * calls go through the event stream.
         */
        data class UpdateState(override val callback: suspend (State) -> State?): Event(), UpdateStateEvent<State>
        object ReportError : Event()
        object Surrender : Event()
        object HandleBack : Event()
    }

    /**
     * Chooses the ScreenViewModel implementation explicitly, since more than one supertype
     * provides saveState.
     */
    override fun saveState(): Any? {
        return super<ScreenViewModel>.saveState()
    }

    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event {
        return Event.UpdateState(callback)
    }

    /**
     * Reload without a key, so load falls back to args.matchKey.
     */
    override fun onStart() {
        add(Event.Reload())
    }

    /**
     * Cancellation is ignored so that cancelled jobs do not show an error. Any other throwable is
     * logged and turned into an Error state.
     */
    override fun onError(error: Throwable) {
        if (error !is CancellationException) {
            logger.error(error) { "error occurred" }
            add(Event.Error(error))
        }
    }

    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.Reload -> flow {
            // The state is captured before the jobs are cancelled and passed to load, which picks
            // its Loading and forceReload from it. The observation starts only after a successful
            // load, and it runs in the same scope as the load block.
            val state = currentState
            jobs.cancelAll()
            jobs.launch(JobName.Load) {
                val (_, matchContext, _) = load(state, event.matchKey ?: args.matchKey) ?: return@launch
                observe(matchContext)
            }
        }

        is Event.Error -> flow {
            // Actor, tournament, context and package are carried over, so HandleBack can still
            // quit the match from the Error state.
            val state = currentState
            emit(
                State.Error(
                    matchContext = state.matchContext,
                    gamePackage = state.gamePackage,
                    actor = state.actor,
                    tournament = state.tournament,
                ),
            )
        }

        is Event.GoToTournament -> flow {
            // Both launches run on applicationScope, outside this Bloc's scope. Navigation runs
            // concurrently and does not wait for killMatch.
            val matchContext = currentState.matchContext
            applicationScope.launch { killMatch(matchContext) }
            applicationScope.launch { navigator.goBack(destination) }
        }

        is Event.AcknowledgeResults -> flow {
            // Only a Loaded state can acknowledge. In any other state the event is dropped.
            val loaded = currentState as? State.Loaded ?: return@flow
            jobs.launch(JobName.AcknowledgeResults) { acknowledgeResults(loaded, event) }
        }

        is Event.ReportError -> flow {
            eloScreens.gotoProvideFeedback()
        }

        is Event.Surrender -> flow {
            val loaded = currentState as? State.Loaded ?: return@flow
            // The flag is emitted before the job starts, so a repeated Surrender while one is in
            // progress does nothing.
            if (loaded.isSurrendering) return@flow
            emit(loaded.copy(isSurrendering = true))
            jobs.launch(JobName.Surrender) { killMatch(loaded.matchContext) }
        }

        is Event.HandleBack -> flow {
            val state = currentState
            // Only the Error state quits here. In other states nothing happens, yet handleBack
            // still reports the back press as consumed.
            when (state) {
                is State.Error -> {
                    val context = state.matchContext
                    // The flag is emitted first so the screen can show progress while quitting.
                    emit(state.copy(quittingMatch = true))
                    // With a context, the quit goes through it. Without one, the match manager
                    // quits and acknowledges by args.matchKey. Failures are swallowed either way,
                    // and navigation back always follows.
                    if (context != null) {
                        runCatching {
                            context.quitMatch(RemoteMatchApi.QuitReason.Surrender)
                            context.acknowledgeResult(true)
                        }
                    } else {
                        runCatching {
                            matchManager.quitMatch(args.matchKey, RemoteMatchApi.QuitReason.Surrender)
                            matchManager.acknowledgeResult(args.matchKey)
                        }
                    }
                    navigator.goBack(destination)
                }
                else -> {}
            }
        }

        else -> emptyFlow()
    }

    // Quits the match unless it already has a result, then acknowledges it.
    internal suspend fun killMatch(context: AbstractMatchContext?) {
        // A match that already has a result value is not quit. A failed quit is ignored, but
        // acknowledgeResult is not wrapped, so its exceptions reach the caller. A null context
        // does nothing.
        if (context?.result?.value == null) {
            runCatching {
                context?.quitMatch(RemoteMatchApi.QuitReason.Surrender)
            }
        }
        context?.acknowledgeResult(true)
    }

    /**
     * Moves from Loaded through Loading to Finished. The state given is the Loaded snapshot taken
     * when the event was handled.
     */
    internal suspend fun acknowledgeResults(
        state: State.Loaded,
        event: Event.AcknowledgeResults,
    ) {
        // isAcknowledgeResults tells the Loading screen that results are coming and not a fresh
        // load.
        updateState {
            State.Loading(
                matchContext = state.matchContext,
                gamePackage = state.gamePackage,
                actor = state.actor,
                tournament = state.tournament,
                isAcknowledgeResults = true,
            )
        }
        if (event.match is Match) {
            state.matchContext.acknowledgeResult(event.match)
        } else {
            // For a non-Match input, true is passed when the match was deleted or the results are
            // forced.
            state.matchContext.acknowledgeResult(event.matchDeleted || event.forceResults)
        }
        // Suspends until the context produces a result. A null result returns early and leaves the
        // screen in Loading.
        val match = state.matchContext.result.await() ?: return
        val tournament = state.tournament
        val tournamentProgress = tournamentRepository.getTournamentProgress(
            tournamentId = tournament.tournamentId,
            fresh = true,
        )
        // For example, an update time of 1_000 ms against an end date of 900 ms gives true. A
        // deleted match always counts as ended.
        val tournamentEnded = match.updateDate.time >= tournament.endDate.epochMillis || event.matchDeleted
        // The match key string serves as the scoring trigger.
        val scores = tournamentMatchScores(
            actorUserId = state.actor.userId,
            tournament = tournament,
            players = match.players,
            scoringTrigger = match.key.toString(),
        )
        // Stays null when no progress was returned.
        val buyIn = tournamentProgress?.buyIn(tournament)
        updateState {
            State.Finished(
                matchContext = state.matchContext,
                actor = state.actor,
                tournament = tournament,
                tournamentProgress = tournamentProgress,
                actorRank = state.actorRank,
                scores = scores,
                tournamentEnded = tournamentEnded,
                buyIn = buyIn,
            )
        }
    }

    /**
     * Always consumes the back press. What it does depends on the state when HandleBack is
     * handled.
     */
    override fun handleBack(): Boolean {
        add(Event.HandleBack)
        return true
    }

    /**
     * Returns user, context and tournament on success. It returns null on any failure or on the
     * dummy-results path, and in those cases the caller starts no observation.
     */
    internal suspend fun load(currentState: State, matchKey: MatchKey): Triple<User, AbstractMatchContext, Tournament>? {
        // Only a Loaded state can reuse its package, and only it triggers a forced reload.
        val stateUpdating = currentState is State.Loaded
        // Repeated loads while already Loading count up, for example reloadCount 2 becomes 3. Any
        // other state starts a new Loading that keeps only its context and package.
        val loading = if (currentState is State.Loading) {
            currentState.copy(
                reloadCount = currentState.reloadCount + 1,
            )
        } else State.Loading(currentState.matchContext, currentState.gamePackage)
        updateState { loading }
        val gamePackage = if (stateUpdating) {
            (currentState as State.Loaded).gamePackage
        } else {
            // The fetched package is written into Loading right away, so the loading screen can
            // use it.
            gamePackageManager.gamePackage(args.gameId).also {
                updateStateOf<State.Loading> { loading -> loading.copy(gamePackage = it) }
            }
        }
        // This match id skips the real match and shows canned results.
        if (matchKey.matchId == "show_results") {
            loadDummyResults()
            return null
        }
        // forceReload is also set when retrying from Error.
        val matchContext = matchManager.loadMatch(matchKey, forceReload = stateUpdating || currentState is State.Error)
        // No context means Error, keeping the context of the state before the load.
        if (matchContext == null) {
            updateState { State.Error(currentState.matchContext, gamePackage) }
            return null
        }
        updateStateOf<State.Loading> { it.copy(matchContext = matchContext) }

        val tournament = tournamentRepository.getTournament(tournamentId = args.tournamentId)
        if (tournament == null) {
            updateState { State.Error(currentState.matchContext, gamePackage) }
            return null
        }
        updateStateOf<State.Loading> { it.copy(tournament = tournament) }

        // A download failure gives Error without a package. A successful null result returns null
        // and leaves the state as it is.
        val files = runCatching {
            downloadGamePackage(matchContext)
        }.let { result ->
            if (result.isFailure) {
                updateState { State.Error(currentState.matchContext) }
                return null
            } else result.getOrNull()
        } ?: return null
        // Suspends until the user manager emits a non-null actor.
        val user = userManager.actorUser.filterNotNull().first()
        // Only Regular tournaments load a leaderboard entry. All others get null.
        val leaderboard = if (tournament is Tournament.Regular) {
            loadTournamentLeaderboardUseCase.load(user, tournament)
        } else null
        // For example, with players A and B, actor A and blacklist {B}, allowEmojis is false. With
        // blacklist {A} it is true, because the actor is excluded.
        val blacklist = groupManager.blacklist(user.userId)
        // Emojis are disabled when any other player in the match is blacklisted.
        val allowEmojis = matchContext.currentMatch.playerUserIds.none { id -> id != user.userId && blacklist.contains(id) }
        updateState {
            State.Loaded(
                tournament = tournament,
                matchContext = matchContext,
                actor = user,
                files = files,
                actorRank = leaderboard,
                allowEmojis = allowEmojis,
            )
        }
        // A match that is already finished goes straight to acknowledgement. Loaded has just been
        // set, so the event is not dropped.
        if (matchContext.currentMatch.finished) {
            add(Event.AcknowledgeResults(matchContext.currentMatch))
        }
        return Triple(user, matchContext, tournament)
    }

    /**
     * Runs in the caller's scope, so the observation lasts only as long as that scope.
     */
    internal fun CoroutineScope.observe(matchContext: AbstractMatchContext) {
        // A deleted match acknowledges the result value if there is one, otherwise the current
        // match. In acknowledgeResults the deletion then marks the tournament as ended.
        matchErrors(matchContext).onEach { result ->
            when (result) {
                is MatchErrorsUseCase.Result.MatchDeleted -> add(
                    Event.AcknowledgeResults(
                        match = matchContext.result.value ?: matchContext.currentMatch,
                        matchDeleted = true,
                    ),
                )
                is MatchErrorsUseCase.Result.Error -> {
                    // An error on a finished match still shows its results. An error on an
                    // unfinished match goes to the Error state.
                    if (result.match.finished) {
                        add(Event.AcknowledgeResults(match = result.match, forceResults = true))
                    } else add(Event.Error(result.throwable))
                }
            }
        }.launchIn(this)
    }

    /**
     * Shows the acknowledging Loading screen with a TestMatchContext and stays in Loading.
     */
    private suspend fun loadDummyResults() {
        updateStateOf<State.Loading> { it.copy(isAcknowledgeResults = true) }
        val tournament = tournamentRepository.getTournament(args.tournamentId) ?: run {
            // A missing tournament emits an Error event through notificationChannel and stops.
            notificationChannel.tryEmit(Event.Error())
            return
        }
        // A missing game package returns silently, leaving the screen in Loading.
        val gp = gamePackageManager.gamePackage(tournament.gameId) ?: return
        val context = TestMatchContext(gp)
        val user = userManager.actorUser.filterNotNull().first()
        updateState { State.Loading(matchContext = context, gamePackage = gp, isAcknowledgeResults = true) }
        // Holds the Loading screen for two seconds before the actor and tournament are filled in.
        delay(2.seconds)
        listOf(19, 23)
        updateState {
            State.Loading(
                matchContext = context,
                gamePackage = context.gamePackage,
                actor = user,
                tournament = tournament,
                isAcknowledgeResults = true,
            )
        }
    }
}
