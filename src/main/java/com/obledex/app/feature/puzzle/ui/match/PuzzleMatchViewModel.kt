/*
 * Runs the puzzle match screen as a state machine that moves from Loading to Loaded and then to
 * Finished or Error. Events go through reduce, which either returns a new State or starts
 * coroutines in named jobs or coroutineScope. Those coroutines push later changes through
 * updateState. A Reload runs load, which gathers the game package, match, puzzle, downloaded files
 * and actor in that order, and then starts observe to react to match errors. When a match ends,
 * acknowledgeResults waits for the result and fills Finished with progress, scores and any trophy
 * achievement. Leaving the match always goes through killMatch before gotoPuzzle.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.domain.usecases.MatchErrorsUseCase
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.components.navigator.DailyPuzzleArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.OnboardingPuzzleArgs
import com.obledex.app.core.components.navigator.PuzzleMatchArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleMatchScores
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.domain.models.PuzzleType
import com.obledex.app.feature.puzzle.domain.models.TestMatchContext
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.repository.getPuzzleById
import com.obledex.app.feature.puzzle.domain.repository.getPuzzleProgressByPuzzleId
import com.obledex.app.feature.puzzle.domain.usecase.GetPuzzleTrophyAchievementUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PlayPuzzleMatchUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PuzzleMatchScoresUseCase
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.game.domain.usecases.DownloadGamePackageUseCase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/**
 * Gets screen arguments from destination, and the starting state is an empty Loading.
 */
class PuzzleMatchViewModel(
  private val destination : NavigationDestination,
  private val userManager : UserManager,
  internal val matchManager: MatchManager,
  private val gamePackageManager: GamePackageRepository,
  private val downloadGamePackage : DownloadGamePackageUseCase,
  private val puzzleRepository: PuzzleRepository,
  private val navigator: EloNavigation,
  private val eloScreens : EloScreens,
  private val puzzleMatchScores : PuzzleMatchScoresUseCase,
  private val playPuzzleMatch : PlayPuzzleMatchUseCase,
  private val getPuzzleTrophyAchievement : GetPuzzleTrophyAchievementUseCase,
  private val matchError : MatchErrorsUseCase
) : AbstractStateReducerFlowViewModel<PuzzleMatchViewModel.State, PuzzleMatchViewModel.Event>(State.Loading()),
  ScreenViewModel {

  /**
   * Inputs to reduce: some map straight to a new State, and others start background work that
   * later posts further events or state updates.
   */
  sealed class Event {
    /**
     * A null matchKey makes reduce fall back to the current context's key, then to the key in
     * args.
     */
    data class Reload(val matchKey: MatchKey? = null): Event()
    data class Error(
      val throwable: Throwable? = null,
      val match: MatchInput? = null
    ): Event()

    /**
     * matchDeleted and forceResults feed the boolean passed to acknowledgeResult, and matchDeleted
     * also forces puzzleFinished to true.
     */
    data class AcknowledgeResults(
      val match: MatchInput,
      val matchDeleted: Boolean = false,
      val forceResults: Boolean = false
    ): Event()

    data class GoToPuzzle(
      val finished: Boolean = false
    ): Event()

    object Surrender: Event()

    object ReportError: Event()

    /**
     * reduce has an empty branch for this event, so it builds no state here; the change is carried
     * by callback.
     */
    data class UpdateState(override val callback: suspend (State) -> State) : Event(), UpdateStateEvent<State>

    object RetryPuzzle : Event()

    object HandleBack : Event()
  }

  /**
   * Every variant exposes the same four nullable views, so reduce can read them without knowing
   * the current variant; update swaps only the match context.
   */
  sealed class State {

    abstract val matchContext : AbstractMatchContext?
    abstract val gamePackage : GamePackage?
    abstract val actor : User?
    abstract val puzzle : Puzzle?
    abstract fun update(matchContext: AbstractMatchContext? = this.matchContext): State


    /**
     * reloadCount rises by one for each load started while already Loading, so repeated reloads
     * give distinct states.
     */
    data class Loading(
      override val matchContext : AbstractMatchContext? = null,
      override val gamePackage : GamePackage? = null,
      override val actor : User? = null,
      override val puzzle : Puzzle? = null,
      val isAcknowledgeResults : Boolean = false,
      val reloadCount: Int = 0
    ): State() {
      override fun update(matchContext: AbstractMatchContext?): State {
        return this.copy(matchContext = matchContext)
      }
    }

    data class Finished(
      override val matchContext : AbstractMatchContext,
      override val actor : User,
      override val puzzle : Puzzle,
      val progress: PuzzleProgress?,
      val scores: PuzzleMatchScores? = null,
      val puzzleFinished: Boolean = false,
      val creatingMatch: Boolean = false,
      val achievement: PuzzleTrophyAchievement? = null
    ): State() {
      override fun update(matchContext: AbstractMatchContext?): State {
        // matchContext is non-null here, so calling update(null) on Finished throws.
        return this.copy(matchContext = matchContext!!)
      }

      /**
       * Derived from the match context, so it cannot differ from it.
       */
      override val gamePackage get() = matchContext.gamePackage
    }


    data class Loaded(
      override val puzzle: Puzzle,
      override val matchContext : AbstractMatchContext,
      override val actor : User,
      val runIndex: Int,
      val files: GamePackageFiles,
      val isSurrendering : Boolean = false
    ): State() {
      override fun update(matchContext: AbstractMatchContext?): State {
        return this.copy(matchContext = matchContext!!)
      }
      /**
       * Same derivation as in Finished; Loaded stores no separate package.
       */
      override val gamePackage get() = matchContext.gamePackage
    }

    /**
     * gamePackage defaults to the context's package but can be given when there is no context yet.
     */
    data class Error(
      override val matchContext : AbstractMatchContext?,
      override val gamePackage : GamePackage? = matchContext?.gamePackage,
      override val actor : User? = null,
      override val puzzle: Puzzle? = null,
      val quittingMatch : Boolean = false
    ): State() {
      override fun update(matchContext: AbstractMatchContext?): State {
        return this.copy(matchContext = matchContext)
      }
    }
  }

  private val logger : Logger = EloLogger()

  /**
   * Construction fails with IllegalArgumentException when args are missing or are not
   * PuzzleMatchArgs.
   */
  internal val args =
    requireNotNull(destination.args) { "no args provided" }
      .let { it as? PuzzleMatchArgs } ?: throw IllegalArgumentException("unable to cast args to ${PuzzleMatchArgs::class.java.simpleName}")

  /**
   * Background work is keyed by JobName; Reload and RetryPuzzle cancel all of it before starting
   * new work.
   */
  private val jobs = Jobs<JobName>(coroutineScope)

  init {

    // Starts the first load as soon as the view model exists.
    handleEvent(Event.Reload())

  }

  /**
   * Pops this screen first, then opens the screen that matches the puzzle type; for the
   * sample-results key, or a puzzle that is neither type, only the pop happens.
   */
  internal fun gotoPuzzle(puzzle: Puzzle?, finished: Boolean = false){
    navigator.goBack(destination)
    if(args.matchKey.matchId != "show_results") {
      when (puzzle) {
        is DailyPuzzle -> navigator.navigate(
          ScreenName.DailyPuzzle,
          DailyPuzzleArgs(
            puzzleId = puzzle.puzzleId
          )
        )
        is OnboardingPuzzle -> navigator.navigate(
          ScreenName.OnboardingPuzzle,
          OnboardingPuzzleArgs(
            puzzleId = puzzle.puzzleId,
            showGoalPage = finished,
          )
        )
      }
    }
  }

  /**
   * Returns actor, context and puzzle on success, or null when showing sample results, when match
   * or puzzle is missing, or when the download fails. Partial data is copied into the state only
   * while it is still Loading, so a state set meanwhile by another event is not overwritten.
   */
  private suspend fun load(
    currentState: State,
    matchKey: MatchKey
  ): Triple<User, AbstractMatchContext, Puzzle>? {

    // For example, Loading with reloadCount 0 becomes reloadCount 1; any other state is replaced
    // by a fresh Loading that keeps context and package.
    updateState {
      when (currentState) {
        is State.Loading -> currentState.copy(
          reloadCount = currentState.reloadCount + 1
        )
        else -> State.Loading(
          matchContext = currentState.matchContext,
          gamePackage = currentState.gamePackage
        )
      }
    }

    // A Loaded state already holds the package, so it is reused instead of fetched again.
    val gamePackage = if (currentState is State.Loaded) {
      currentState.gamePackage
    } else {
      gamePackageManager.gamePackage(args.gameId).also { loadedPackage ->
        updateState {
          if (it is State.Loading) it.copy(gamePackage = loadedPackage) else it
        }
      }
    }

    if(matchKey.matchId == "show_results"){
      loadDummyResults()
      return null
    }

    // Reloading from Loaded or Error asks the manager to force a fresh load.
    val forceLoad = currentState is State.Loaded || currentState is State.Error

    // When no match is found, the state becomes Error, and the .let turns the updateState result
    // into the null return.
    val matchContext = matchManager.loadMatch(matchKey, forceLoad) ?:
    return updateState {
      State.Error(
        matchContext = currentState.matchContext,
        gamePackage = gamePackage
      )
    }.let { null }

    updateState {
      if (it is State.Loading) it.copy(matchContext = matchContext) else it
    }

    val puzzle = puzzleRepository.getPuzzleById(args.puzzleId)
      ?: return updateState {
        State.Error(
          matchContext = currentState.matchContext,
          gamePackage = gamePackage
        )
      }.let { null }

    updateState {
      if (it is State.Loading) it.copy(puzzle = puzzle) else it
    }

    // runCatching would also catch coroutine cancellation, so it is rethrown to keep Reload's
    // cancelAll effective.
    val files = runCatching {
      downloadGamePackage(matchContext as MatchContext)
    }.onFailure {
      if (it is CancellationException) throw it
      return updateState {
        State.Error(matchContext = currentState.matchContext)
      }.let { null }
    }.getOrNull() ?: return null

    // Suspends until the first non-null actor user is emitted.
    val actor = userManager.actorUser.filterNotNull().first()

    // The run index is read as any Number, so 2 or 2.0 both give 2; a missing or non-numeric value
    // gives 0.
    val runIndex = (matchContext.currentMatch.settings?.get("elo_run_index") as? Number)?.toInt() ?: 0
    updateState{
      State.Loaded(
        puzzle = puzzle,
        matchContext = matchContext,
        actor = actor,
        runIndex = runIndex,
        files = files
      )
    }

    // A match that is already finished goes straight to the results flow.
    if(matchContext.currentMatch.finished) {
      handleEvent(
        Event.AcknowledgeResults(
          match = matchContext.currentMatch
        )
      )
    }

    return Triple(actor, matchContext, puzzle)
  }

  // Shows sample results with a locally built puzzle and a test match context.
  private suspend fun loadDummyResults(){

    // Builds a list of size copies of value; for example, toList(7, 1) gives seven 1s.
    fun toList(size: Int, value: Int): ArrayList<Int> {
      val list = ArrayList<Int>(size)
      repeat(size) { list.add(value) }
      return list
    }

    val puzzle = DailyPuzzle(
      puzzleId = "abc",
      type = PuzzleType.Daily,
      startDate = EloClock.now(),
      endDate = EloClock.now(),
      gameId = "hexaducto",
      levels = listOf(100,200,300),
      levelRewards = listOf(emptyAssets, emptyAssets, mapOf(Asset.PuzzlePieceRuby to 1L,
        Asset.Jewel to 200L)),
      league = DailyPuzzleLeague.Ruby,
      runCount = 7
    )

    // Without a package the sample ends silently and the state stays as load left it.
    val gamePackage = gamePackageManager.gamePackage(puzzle.gameId) ?: return
    val matchContext = TestMatchContext(gamePackage)

    val actor = userManager.actorUser.filterNotNull().first()

    updateState{
      State.Loading(
        matchContext = matchContext,
        gamePackage = gamePackage
      )
    }

    // Holds Loading for one second before showing the sample results.
    delay(1.seconds)

    // Seven runs of sample progress to match runCount = 7, with one score per run.
    val progress = PuzzleProgress(
      puzzle.puzzleId,
      toList(puzzle.runCount, 1),
      listOf(300, 200, 100, 0, 0, 300, 200)
    )

    // Asks for the achievement of the last run (index 6), and falls back to a fixed ruby trophy
    // when the use case returns none.
    val achievement = getPuzzleTrophyAchievement(puzzle, progress, gamePackage, puzzle.runCount  - 1) ?:
      PuzzleTrophyAchievement(
        trophy = Trophy.RubyPuzzle,
        puzzle = puzzle,
        progress = progress,
        gamePackage = gamePackage
      )

    updateState{
      State.Finished(
        matchContext = matchContext,
        actor = actor,
        puzzle = puzzle,
        progress = progress,
        achievement = achievement
      )
    }

  }

  /**
   * Collects match errors in the given scope, which is the load job's scope, so cancelling jobs
   * stops this collection too. A deleted match is acknowledged with its result if present, else
   * with the current match. An error on a finished match forces results, and any other error moves
   * to Error.
   */
  private fun observe(
    scope: CoroutineScope,
    matchContext: AbstractMatchContext
  ){ matchError(matchContext as MatchContext).onEach { result ->
    when (result) {
      is MatchErrorsUseCase.Result.MatchDeleted -> {
        handleEvent(
          Event.AcknowledgeResults(
            match = matchContext.result.value ?: matchContext.currentMatch,
            matchDeleted = true,
            forceResults = false
          )
        )
      }
      is MatchErrorsUseCase.Result.Error -> {
        if(result.match.finished){
          handleEvent(
            Event.AcknowledgeResults(
              match = result.match,
              matchDeleted = false,
              forceResults = true
            )
          )
        } else {
          handleEvent(
            Event.Error(result.throwable)
          )
        }
      }
    }
  } .launchIn(scope) }

  /**
   * Does nothing for a null context or one that already has a result. A pending error quits as
   * BrokenMatch, otherwise as Surrender, and the result is then acknowledged. Failures are caught
   * so callers still navigate afterwards.
   */
  internal suspend fun killMatch(matchContext: AbstractMatchContext?){
    matchContext ?: return

    if(matchContext.result.value != null) return
    val matchError = matchContext.error.value
    runCatching {
      val quitReason = matchError?.let {
        RemoteMatchApi.QuitReason.BrokenMatch
      } ?: RemoteMatchApi.QuitReason.Surrender
      (matchContext as MatchContext).quitMatch(quitReason)
      matchContext.acknowledgeResult(true)
    }
  }

  /**
   * Returns the next state, or null wherever no new state is built here.
   */
  override fun reduce(
    state: State,
    event: Event
  ) : State? {
    when(event){
      is Event.Reload -> {
        // Cancels any earlier load along with its error observer before starting a new one.
        jobs.cancelAll()
        jobs.launch(JobName.Load) {
          val matchKey = event.matchKey ?: state.matchContext?.key ?: args.matchKey
          load(state, matchKey)?.let { (_, matchContext, _) ->
            observe(this, matchContext)
          }
        }
      }

      is Event.AcknowledgeResults -> {

        // Guards against a second acknowledgement, for example from observe and from load both
        // firing for the same match.
        if(state is State.Finished) {
          logger.warn { "AcknowledgeResults: already in Finished state" }
          return null
        }
        val puzzle = state.puzzle
        val matchContext = state.matchContext
        val actor = state.actor
        // Shows Finished right away with progress null, and the launched job later replaces it
        // with full data.
        if(puzzle != null && matchContext != null && actor != null){
          jobs.launch(JobName.AcknowledgeResults) {
            acknowledgeResults(puzzle, matchContext, event)
          }
          return State.Finished(
            matchContext = matchContext,
            actor = actor,
            puzzle = puzzle,
            progress = null
          )
        } else {
          logger.error { "AcknowledgeResults: missing data - puzzle=$puzzle, matchContext=$matchContext, actor=$actor" }
          return State.Error(
            matchContext = state.matchContext,
            gamePackage = state.gamePackage,
            actor = state.actor,
            puzzle = state.puzzle
          )
        }
      }

      is Event.Error -> {
        return State.Error(
          matchContext = state.matchContext,
          gamePackage = state.gamePackage,
          actor = state.actor,
          puzzle = state.puzzle
        )
      }
      is Event.GoToPuzzle -> {
        // Launched in coroutineScope, not jobs, so a later cancelAll does not stop the quit and
        // navigation.
        coroutineScope.launch {
          killMatch(state.matchContext)
          gotoPuzzle(state.puzzle, event.finished)
        }
        return null
      }

      is Event.ReportError -> eloScreens.gotoProvideFeedback()
      is Event.Surrender -> {
        (state as? State.Loaded)?.takeIf { !it.isSurrendering }?.run {
          coroutineScope.launch {
            killMatch(state.matchContext)
            gotoPuzzle(puzzle)
          }
          return copy(isSurrendering = true)
        }
      }
      is Event.HandleBack -> {
        (state as? State.Error)?.takeIf { it.quittingMatch.not() }?.run {
          coroutineScope.launch {
            killMatch(matchContext)
            gotoPuzzle(puzzle)
          }
          return copy(quittingMatch = true)
        }
      }

      is Event.RetryPuzzle -> {
        val puzzle = state.puzzle ?: return null
        val matchContext = state.matchContext ?: return null
        // Unlike load, a missing run index here makes the retry a no-op.
        val runIndex = (matchContext.currentMatch.settings?.get("elo_run_index") as? Number)?.toInt() ?: return null
        jobs.cancelAll()
        coroutineScope.launch {
          try {
            killMatch(matchContext)
            // A created match reloads the screen with the new key; any other result just clears
            // the creatingMatch flag.
            when(val result = playPuzzleMatch(puzzle, runIndex)){
              is PlayPuzzleMatchUseCase.Result.MatchCreated -> handleEvent(
                Event.Reload(result.match.matchKey)
              )
              else -> updateState {
                if (it is State.Finished) it.copy(creatingMatch = false) else it
              }
            }
          } catch (e: Throwable){
            if(e !is CancellationException){
              logger.error(e) {"unable to join tournament batch" }
            }
            handleEvent(Event.GoToPuzzle())
          }
        }

        // A Finished screen stays visible with creatingMatch set; any other state shows Loading
        // while the new match is made.
        return if(state is State.Finished) {
          state.copy(
            creatingMatch = true
          )
        } else {
          State.Loading(
            matchContext = matchContext,
            gamePackage = state.gamePackage,
            actor = state.actor,
            puzzle = puzzle
          )
        }
      }

      is Event.UpdateState -> {}
    }
    return null
  }


  private enum class JobName{
    Load,
    AcknowledgeResults,
    Surrender
  }

  /**
   * Acknowledges the match, waits for its result, loads progress and scores in parallel, works out
   * any trophy achievement, and then sets the final Finished state.
   */
  private suspend fun acknowledgeResults(
    puzzle: Puzzle,
    matchContext: AbstractMatchContext,
    event: Event.AcknowledgeResults,
  ){

    logger.info { "acknowledgeResults: result=${event.match}" }
    // A full Match is passed through as is; otherwise the flag is true when the match was deleted,
    // forced, or is not finished.
    if(event.match is Match) {
      matchContext.acknowledgeResult(event.match)
    } else {
      matchContext.acknowledgeResult(event.matchDeleted || event.forceResults || event.match.finished.not())
    }

    val actor = userManager.actorUser()
    logger.info { "acknowledgeResults: awaiting result" }
    // A null result ends here, leaving the Finished state with progress null that reduce set.
    val matchResult = matchContext.result.await() ?: return
    logger.info { "acknowledgeResults: fetching progress and score async" }

    // True when the result was updated at or after the puzzle's local end date, or when the match
    // was deleted; for example, an update before the end date with no deletion gives false.
    val puzzleFinished = !(matchResult.updateDate.time < puzzle.localEndDate.epochMillis && !event.matchDeleted)

    val runIndex = (matchResult.settings?.get("elo_run_index") as? Number)?.toInt() ?: 0
    // coroutineScope returns only after both async children finish, so the awaits below do not
    // suspend; if one fails, the other is cancelled and the error propagates.
    val (progress, scores) = coroutineScope {
      Pair(
        async { puzzleRepository.getPuzzleProgressByPuzzleId(puzzle.puzzleId, true) },
        async { puzzleMatchScores(actor.userId, puzzle, matchResult, runIndex = runIndex) }
      )
    }

    logger.info { "acknowledgeResults: awaiting progress and scores" }
    val progressResult = progress.await()
    logger.info { "acknowledgeResults: progress awaited" }
    val scoresResult = scores.await()
    logger.info { "acknowledgeResults: scores awaited" }
    logger.info { "acknowledgeResults: creating achievement" }
    val achievement =
      getPuzzleTrophyAchievement(puzzle, progressResult, matchContext.gamePackage, runIndex)

    logger.info { "acknowledgeResults: updating state" }
    updateState {
      State.Finished(
        matchContext = matchContext,
        actor = actor,
        puzzle = puzzle,
        progress = progressResult,
        scores = scoresResult,
        puzzleFinished = puzzleFinished,
        achievement = achievement
      )
    }

  }

  /**
   * Always reports the back press as handled by this screen.
   */
  override fun handleBack(): Boolean = true

  override fun saveState(): Any? {
    // The qualified super picks the ScreenViewModel implementation of saveState.
    return super<ScreenViewModel>.saveState()
  }

  /**
   * Cancellation is ignored; any other error is logged and turned into the Error state.
   */
  override fun handleError(error: Throwable) {
    if (error is CancellationException) return
    logger.error(error) { "error occurred" }
    handleEvent(Event.Error(error))
  }
}
