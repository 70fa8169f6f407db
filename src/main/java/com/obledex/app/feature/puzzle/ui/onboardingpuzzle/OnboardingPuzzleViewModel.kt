/*
 * Drives the onboarding puzzle screen as a state reducer. Construction starts a load that builds a
 * Loaded state from the puzzle, its progress, package and content languages, picks the first page
 * and then sends LoadPage for it. Events go through reduce, which returns the next state at once
 * and starts side work in coroutines keyed by Job; that work writes back through
 * updateStateOf<State.Loaded>. Start observes the puzzle, progress, actor and chat streams once a
 * Loaded state exists, and Stop or End cancel that observation. Play creates a match, opens the
 * match screen and blocks further plays until that screen returns.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

import com.obledex.app.chat.domain.usecases.PollChatUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.OnboardingPuzzleArgs
import com.obledex.app.core.components.navigator.PuzzleMatchArgs
import com.obledex.app.core.components.navigator.awaitAny
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleLeaderboard
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleSettings
import com.obledex.app.feature.puzzle.domain.models.currentRunIndex
import com.obledex.app.feature.puzzle.domain.models.isCompleted
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzleLeaderboardUseCase
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzleUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PlayPuzzleMatchUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PuzzlePreviewVideoUrlUseCase
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Screen model of the onboarding puzzle: an info page, one page per run and a goal page. Written
 * from what OnboardingPuzzle, InfoPage, RunPage and GoalPage read, after DailyPuzzleViewModel.
 */
class OnboardingPuzzleViewModel(
    navigationDestination: NavigationDestination,
    private val actorManager: ActorManager,
    private val puzzleRepository: PuzzleRepository,
    private val loadPuzzleLeaderboardUseCase: LoadPuzzleLeaderboardUseCase,
    private val playPuzzleMatchUseCase: PlayPuzzleMatchUseCase,
    private val pollChatUseCase: PollChatUseCase,
    private val navigation: EloNavigation,
    private val loadPuzzleUseCase: LoadPuzzleUseCase,
    private val previewVideoUrlUseCase: PuzzlePreviewVideoUrlUseCase,
) : AbstractStateReducerFlowViewModel<OnboardingPuzzleViewModel.State, OnboardingPuzzleViewModel.Event>(
    State.Loading,
), ScreenViewModel {

    /**
     * Names a page without its data, so a LoadPage event can ask for a page; a run's name carries
     * its index.
     */
    sealed class PageName {
        object Info : PageName()
        object Goal : PageName()
        data class Run(val index: Int) : PageName()
    }

    /**
     * The page actually shown, with the data it needs; name maps it back to its PageName.
     */
    sealed class Page {
        abstract val name: PageName

        data class Info(val videoUrl: String?) : Page() {
            override val name: PageName get() = PageName.Info
        }

        object Goal : Page() {
            override val name: PageName get() = PageName.Goal
        }

        /**
         * leaderboard stays null until the Job.LoadPage work for this index fills it in.
         */
        data class Run(val index: Int, val leaderboard: PuzzleLeaderboard? = null) : Page() {
            override val name: PageName get() = PageName.Run(index)

            /**
             * Only the first run without a blue star can be played; earlier runs are done and
             * later ones wait for it.
             */
            fun canBePlayed(puzzle: OnboardingPuzzle, progress: PuzzleProgress?): Boolean =
                index == puzzle.currentRunIndex(progress)
        }
    }

    sealed class State {
        object Loading : State()
        object Error : State()

        /**
         * progress is never null here: onStart substitutes an empty PuzzleProgress when none is
         * stored.
         */
        data class Loaded(
            val actor: User,
            val puzzle: OnboardingPuzzle,
            val progress: PuzzleProgress,
            val gamePackage: GamePackage,
            val runs: List<Page.Run>,
            val selectedPage: Page,
            val contentLanguages: List<Language>? = null,
            val selectedContentLanguage: String? = null,
            val unreadMessages: Boolean = false,
            val playingRunIndex: Int? = null,
            val nextPuzzle: DailyPuzzle? = null,
            val dialog: Any? = null,
        ) : State() {
            /**
             * Both are recomputed on every read from puzzle and progress, so they follow the
             * streamed updates written in Start.
             */
            val currentRunIndex: Int get() = puzzle.currentRunIndex(progress)
            val goalReached: Boolean get() = puzzle.isCompleted(progress)
        }
    }

    sealed class Event {
        object Start : Event()
        object Stop : Event()
        object End : Event()
        data class LoadPage(val page: PageName) : Event()
        data class Play(val runIndex: Int, val language: String? = null) : Event()
        data class ContentLanguageSelected(val language: String) : Event()
    }

    /**
     * Keys for the coroutines kept in jobs; Stop and End cancel only Observe.
     */
    enum class Job {
        Observe,
        LoadPage,
        Play,
    }

    val logger: Logger = EloLogger()
    val destination: NavigationDestination = navigationDestination
    /**
     * Throws IllegalArgumentException during construction when the destination has no args or they
     * are not OnboardingPuzzleArgs.
     */
    private val args: OnboardingPuzzleArgs = run {
        val args = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(args as? OnboardingPuzzleArgs) {
            "unable to cast args to ${OnboardingPuzzleArgs::class.java.simpleName}"
        }
    }
    private val jobs = Jobs<Job>(coroutineScope)
    /**
     * The puzzle's public chat group, e.g. puzzleId abc gives id tournament:abc; pollChat polls
     * this group.
     */
    val groupKey = Group.Key(
        type = GroupType.Public,
        id = "tournament:${args.puzzleId}",
    )
    /**
     * Cached by onStart so LoadPage(Info) can show the same preview video URL; before that it
     * falls back to Page.Info(null).
     */
    var infoPage: Page.Info? = null

    /**
     * Loading starts at construction, independent of Event.Start.
     */
    init {
        onStart()
    }

    /**
     * Logs the error and replaces the current state, whatever it is, with Error.
     */
    override fun handleError(error: Throwable) {
        logger.error(error) { "handleError" }
        updateState { State.Error }
    }

    private fun onStart() {
        coroutineScope.launch {
            val actor = actorManager.actorUser()
            // Destructured in component order: puzzle, progress, game package, content languages.
            val (puzzle, progress, gamePackage, contentLanguages) = loadPuzzleUseCase(
                puzzleId = args.puzzleId,
                actor = actor,
            )
            // Throws IllegalArgumentException if the id names any other kind of puzzle.
            require(puzzle is OnboardingPuzzle)
            val settings = puzzleRepository.getPuzzleSettings(args.puzzleId)
            // A saved language wins; otherwise the first content language is chosen only when more
            // than one is offered, so with one or none it stays null.
            val selectedLanguage = settings?.language
                ?: contentLanguages
                    ?.takeIf { it.size > 1 }
                    ?.firstOrNull()
                    ?.code
            val info = Page.Info(previewVideoUrlUseCase(gamePackage = gamePackage, locale = Locale.getDefault()))
            infoPage = info
            // The when below still tests the raw progress, so a puzzle with no stored progress
            // opens on the info page.
            val loadedProgress = progress ?: PuzzleProgress(puzzleId = puzzle.puzzleId)
            // A finished match opens the goal page, a started puzzle its current run.
            val selectedPage = when {
                args.showGoalPage -> Page.Goal
                // True both when progress is null and when no run has been started.
                progress?.startsPerRun.isNullOrEmpty() -> info
                else -> Page.Run(puzzle.currentRunIndex(loadedProgress).coerceAtMost(puzzle.runCount - 1))
            }
            updateState {
                State.Loaded(
                    actor = actor,
                    puzzle = puzzle,
                    progress = loadedProgress,
                    gamePackage = gamePackage,
                    runs = (0 until puzzle.runCount).map { Page.Run(it) },
                    selectedPage = selectedPage,
                    contentLanguages = contentLanguages,
                    selectedContentLanguage = selectedLanguage,
                    nextPuzzle = nextPuzzle(),
                )
            }
            // Sent after the Loaded update, because the LoadPage branch of reduce returns null for
            // any other state; for a run page this also loads its leaderboard.
            handleEvent(Event.LoadPage(selectedPage.name))
        }
    }

    /**
     * The first Silver DailyPuzzle in the order listPuzzlesForActor returns, or null if there is
     * none.
     */
    private suspend fun nextPuzzle(): DailyPuzzle? = puzzleRepository.listPuzzlesForActor()
        .filterIsInstance<DailyPuzzle>()
        .firstOrNull { it.league == DailyPuzzleLeague.Silver }

    /**
     * Returns null where an event only starts side work or does not apply to the current state.
     */
    override fun reduce(state: State, event: Event): State? {
        return when (event) {
            is Event.Start -> {
                jobs.launch(Job.Observe) {
                    // Suspends until the first Loaded state, so the streams below have a Loaded
                    // state to update.
                    this@OnboardingPuzzleViewModel.state.filterIsInstance<State.Loaded>().first()
                    // pollChat and each launchIn(this) below start children of the Observe job, so
                    // cancelling Observe stops all of them.
                    pollChat()
                    puzzleRepository.streamPuzzleById(args.puzzleId)
                        .filterIsInstance<OnboardingPuzzle>()
                        .onEach { puzzle -> updateStateOf<State.Loaded> { copy(puzzle = puzzle) } }
                        .launchIn(this)
                    puzzleRepository.streamPuzzleProgressByPuzzleId(args.puzzleId)
                        .filterNotNull()
                        .onEach { progress ->
                            val nextPuzzle = nextPuzzle()
                            updateStateOf<State.Loaded> {
                                // Every new progress also looks up the next puzzle again and
                                // closes any open dialog.
                                copy(progress = progress, nextPuzzle = nextPuzzle, dialog = null)
                            }
                        }
                        .launchIn(this)
                    actorManager.actorUser
                        .filterNotNull()
                        .onEach { actor -> updateStateOf<State.Loaded> { copy(actor = actor) } }
                        .launchIn(this)
                }
                null
            }

            is Event.Stop, is Event.End -> {
                jobs.cancel(Job.Observe)
                null
            }

            is Event.LoadPage -> {
                // LoadPage is ignored before loading has finished.
                val loaded = state as? State.Loaded ?: return null
                val page = when (val name = event.page) {
                    PageName.Info -> infoPage ?: Page.Info(null)
                    PageName.Goal -> Page.Goal
                    is PageName.Run -> {
                        // An out-of-range index is dropped, e.g. with runCount 3, Run(3) or
                        // Run(-1) returns null.
                        if (name.index !in 0 until loaded.puzzle.runCount) return null
                        jobs.launch(Job.LoadPage) {
                            val leaderboard = loadPuzzleLeaderboardUseCase(loaded.puzzle, name.index)
                            // The leaderboard is only applied if the same run is still selected,
                            // so a late result for a page the user has left is dropped.
                            updateStateOf<State.Loaded> {
                                val selected = selectedPage
                                if (selected is Page.Run && selected.index == name.index) {
                                    copy(selectedPage = selected.copy(leaderboard = leaderboard))
                                } else this
                            }
                        }
                        // The run page is shown at once without a leaderboard; the job above fills
                        // it in later.
                        Page.Run(name.index)
                    }
                }
                loaded.copy(selectedPage = page)
            }

            is Event.Play -> {
                val loaded = state as? State.Loaded ?: return null
                // Only one play at a time: while a run is playing, further Play events are
                // dropped.
                if (loaded.playingRunIndex != null) return null
                jobs.launch(Job.Play) {
                    // A language given with the event overrides the one selected on the screen.
                    val language = event.language ?: loaded.selectedContentLanguage
                    val result = playPuzzleMatchUseCase(loaded.puzzle, event.runIndex, language)
                    // Any other result skips navigation but still clears playingRunIndex below.
                    if (result is PlayPuzzleMatchUseCase.Result.MatchCreated) {
                        val navigationResult = navigationResult()
                        navigation.navigate(
                            ScreenName.PuzzleMatch,
                            PuzzleMatchArgs(
                                matchKey = result.match.matchKey,
                                puzzleId = loaded.puzzle.puzzleId,
                                gameId = loaded.puzzle.gameId,
                            ),
                            navigationResult,
                        )
                        // Waits for the match screen to return any result before the run counts as
                        // no longer playing.
                        navigationResult.awaitAny()
                    }
                    updateStateOf<State.Loaded> { copy(playingRunIndex = null) }
                }
                // Marks the run as playing right away, before the match has been created.
                loaded.copy(playingRunIndex = event.runIndex)
            }

            is Event.ContentLanguageSelected -> {
                val loaded = state as? State.Loaded ?: return null
                // The save runs on coroutineScope rather than a keyed job; existing settings keep
                // everything but the language, and missing ones are created with just the
                // language.
                coroutineScope.launch {
                    val settings = puzzleRepository.getPuzzleSettings(puzzleId = args.puzzleId)
                        ?.copy(language = event.language)
                        ?: PuzzleSettings(language = event.language)
                    puzzleRepository.putPuzzleSettings(puzzleId = args.puzzleId, settings = settings)
                }
                // The state changes at once, without waiting for the save.
                loaded.copy(selectedContentLanguage = event.language)
            }
        }
    }

    /**
     * An extension on CoroutineScope so that launchIn attaches the chat flow to the caller's
     * scope, here the Observe job.
     */
    private suspend fun CoroutineScope.pollChat() {
        pollChatUseCase(chatId = ChatId.Group(groupKey.type, groupKey.id))
            .onEach { chat -> updateStateOf<State.Loaded> { copy(unreadMessages = chat.hasUnreadMessages) } }
            .launchIn(this)
    }
}
