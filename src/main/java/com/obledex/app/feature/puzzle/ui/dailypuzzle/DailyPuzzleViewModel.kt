package com.obledex.app.feature.puzzle.ui.dailypuzzle

import com.obledex.app.chat.domain.usecases.PollChatUseCase
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.components.navigator.DailyPuzzleArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.PuzzleMatchArgs
import com.obledex.app.core.components.navigator.awaitAny
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleSettings
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.domain.models.hasNotPlayedYet
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.usecase.DailyPuzzleWeekRanksUseCase
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzleLeaderboardUseCase
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzleUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PlayPuzzleMatchUseCase
import com.obledex.app.feature.puzzle.domain.usecase.PuzzlePreviewVideoUrlUseCase
import com.obledex.app.feature.puzzle.domain.usecase.ShowFirstLeagueInfoUseCase
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class DailyPuzzleViewModel(
    private val destination: NavigationDestination,
    private val puzzleRepository: PuzzleRepository,
    private val userManager: UserManager,
    private val loadPuzzleLeaderboard: LoadPuzzleLeaderboardUseCase,
    private val navigator: EloNavigation,
    private val pollChat: PollChatUseCase,
    private val weekRanks: DailyPuzzleWeekRanksUseCase,
    private val playPuzzleMatch: PlayPuzzleMatchUseCase,
    private val loadPuzzle: LoadPuzzleUseCase,
    private val showFirstLeagueInfo: ShowFirstLeagueInfoUseCase,
    private val puzzlePreviewVideoUrl: PuzzlePreviewVideoUrlUseCase,
) : AbstractStateReducerFlowViewModel<DailyPuzzleViewModel.State, DailyPuzzleViewModel.Event>(
    State.Loading,
), ScreenViewModel {
    sealed class State {
        object Loading : State()

        data class Loaded(
            val actor: User,
            val puzzle: DailyPuzzle,
            val progress: PuzzleProgress?,
            val gamePackage: GamePackage,
            val pages: List<DailyPuzzlePage.Name>,
            val page: DailyPuzzlePage? = null,
            val selectedPage: DailyPuzzlePage.Name,
            val unreadMessages: Boolean = false,
            val contentLanguages: List<Language>? = null,
            val selectedContentLanguage: String? = null,
            val leagueChange: DailyPuzzleLeague.Change? = null,
            val isFirstLeague: Boolean = false,
            val job: Job? = null,
        ) : State()

        data class Error(val error: Throwable): State()
    }

    val logger: Logger = EloLogger()
    private val args: DailyPuzzleArgs = run {
        val args = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(args as? DailyPuzzleArgs) {
            "unable to cast args to ${DailyPuzzleArgs::class.java.simpleName}"
        }
    }
    val pages: MutableMap<DailyPuzzlePage.Name, DailyPuzzlePage> = mutableMapOf()
    private val jobs = Jobs<Job>(coroutineScope)
    val groupKey = Group.Key(
        type = GroupType.Public,
        id = "tournament:${args.puzzleId}",
    )
    val notifications: MutableSharedFlow<Event> = EventChannel()

    init {
        onStart()
    }

    override fun handleError(error: Throwable) {
        logger.error(error) { "handleError" }
        updateState { State.Error(error) }
    }

    private fun onStart() {
        coroutineScope.launch {
            val now = EloClock.now()
            val actor = userManager.actorUser()

            val (puzzle, progress, gamePackage, contentLanguages, puzzleLeagueChange) = loadPuzzle(
                puzzleId = args.puzzleId,
                actor = actor
            )
            require(puzzle is DailyPuzzle)

            logger.info { "puzzle loaded; now=$now; valid: ${puzzle.localStartDate} - ${puzzle.localEndDate}" }
            val d = puzzle.localStartDate

            val pages = (0 until puzzle.runCount).mapTo(mutableListOf<DailyPuzzlePage.Name>()) { index ->
                DailyPuzzlePage.Name.Day(
                    date = d.plusHours(index * 24L),
                    runIndex = index,
                    groupKey = groupKey,
                )
            }
            pages.add(0, if(puzzle.league == DailyPuzzleLeague.Ruby) DailyPuzzlePage.Name.Rankings else DailyPuzzlePage.Name.Info)

            logger.debug { "timezoneOffset: ${now.offset.totalSeconds / 60}" }

            // While the puzzle is running and still unfinished, open the page of the current day
            val initialPage: DailyPuzzlePage.Name = if(!progress.hasNotPlayedYet() && now >= puzzle.localStartDate && now <= puzzle.localEndDate && progress?.finished != true) {
                val duration = (now.epochMillis - puzzle.localStartDate.epochMillis).toDuration(DurationUnit.MILLISECONDS)
                val day = (duration / 24.toDuration(DurationUnit.HOURS)).toInt()
                pages.filterIsInstance<DailyPuzzlePage.Name.Day>().firstOrNull { it.runIndex == day }
                    ?: pages.first()

            } else {
                pages.first()
            }

            val settings = puzzleRepository.getPuzzleSettings(args.puzzleId)

            val selectedLanguage = settings?.language
                ?: contentLanguages
                    ?.takeIf { it.size > 1}
                    ?.firstOrNull()
                    ?.code

            updateState {
                State.Loaded(
                    actor = actor,
                    puzzle = puzzle,
                    progress = progress,
                    gamePackage = gamePackage,
                    pages = pages,
                    selectedPage = initialPage,
                    contentLanguages = contentLanguages,
                    selectedContentLanguage = selectedLanguage,
                    leagueChange = puzzleLeagueChange,
                )
            }

            handleEvent(
                Event.LoadPage(
                    pageName = initialPage,
                    force = true,
                )
            )

            if(showFirstLeagueInfo(puzzle)) {
                updateStateOf<State.Loaded> { copy(isFirstLeague = true) }
            }
        }
    }

    override fun reduce(state: State, event: Event): State? {
        return when(event) {
            is Event.Start -> {
                logger.debug { "Start" }
                jobs.launch(Job.ObserveTournament) {
                    this@DailyPuzzleViewModel.state.filterIsInstance<State.Loaded>().first()
                    pollChat()

                    puzzleRepository.streamPuzzleById(args.puzzleId)
                        .filterIsInstance<DailyPuzzle>()
                        .onEach { newTournament ->
                            updateStateOf<State.Loaded> { copy(puzzle = newTournament) }
                        }
                        .launchIn(this)

                    puzzleRepository.streamPuzzleProgressByPuzzleId(args.puzzleId)
                        .onEach { progress ->
                            updateStateOf<State.Loaded> {
                                copy(progress = progress)
                            }
                        }
                        .launchIn(this)

                    userManager.actorUser
                        .filterNotNull()
                        .onEach { newUser ->
                            updateStateOf<State.Loaded> {
                                copy(actor = newUser)
                            }
                        }
                        .launchIn(this)
                }

                null
            }

            is Event.Stop -> {
                logger.debug { "Stop" }
                jobs.cancel(Job.ObserveTournament)
                null
            }

            is Event.LoadPage -> {
                val loadedState = state as? State.Loaded ?: return null
                val selectedPage = (state as? State.Loaded)?.selectedPage

                if(selectedPage === event.pageName && !event.force) return null
                logger.debug { "LoadPage(${event.pageName})" }

                jobs.cancel(Job.LoadPage)

                val page = pages.get(event.pageName)
                val needsUpdate = page?.needsUpdate(loadedState.puzzle, loadedState.progress) == true

                if(page == null || needsUpdate) {
                    jobs.launch(Job.LoadPage) {
                        logger.debug { "LoadPage(${event.pageName}) -> loading" }

                        val page = when(event.pageName) {
                            is DailyPuzzlePage.Name.Day -> {
                                loadDayPage(event.pageName, loadedState.puzzle, loadedState.progress)
                            }
                            DailyPuzzlePage.Name.Rankings -> {
                                loadRanksPage(
                                    actorUserId = loadedState.actor.userId,
                                    puzzle = loadedState.puzzle,
                                    progress = loadedState.progress,
                                    gamePackage = loadedState.gamePackage,
                                    leagueChange = loadedState.leagueChange,
                                )
                            }
                            else -> {
                                loadInfoPage(
                                    actorUserId = loadedState.actor.userId,
                                    puzzle = loadedState.puzzle,
                                    progress = loadedState.progress,
                                    gamePackage = loadedState.gamePackage,
                                    leagueChange = loadedState.leagueChange,
                                )
                            }
                        }

                        // The page shows where it is still the selected one when it has loaded.
                        updateStateOf<State.Loaded> { LoadedPageUpdate(this@DailyPuzzleViewModel, event, page)(this) ?: this }
                    }
                }

                loadedState.copy(
                    page = page,
                    selectedPage = event.pageName
                )
            }

            is Event.Play -> {
                if (state !is State.Loaded) return null
                if(state.job != null) return null

                jobs.launch(Job.JoinTournamentBatch) {
                    val selectedLanguage = event.language ?: state.selectedContentLanguage
                    val result = playPuzzleMatch(state.puzzle, event.runIndex, selectedLanguage)
                    if (result is PlayPuzzleMatchUseCase.Result.MatchCreated) {
                        val navigationResult = navigationResult()
                        navigator.navigate(
                            ScreenName.PuzzleMatch,
                            PuzzleMatchArgs(
                                matchKey = result.match.matchKey,
                                puzzleId = state.puzzle.puzzleId,
                                gameId = state.puzzle.gameId,
                            ),
                            navigationResult,
                        )
                        navigationResult.awaitAny()
                    }

                    updateStateOf<State.Loaded> {
                        copy(job = null)
                    }
                }

                state.copy(
                    job = Job.JoinTournamentBatch
                )
            }

            is Event.ContentLanguageSelected -> {
                if(state !is State.Loaded) return null

                coroutineScope.launch {
                    val newSettings = puzzleRepository.getPuzzleSettings(puzzleId = args.puzzleId)
                        ?.copy(language = event.language)
                        ?: PuzzleSettings(
                            language = event.language,
                        )
                    puzzleRepository.putPuzzleSettings(
                        puzzleId = args.puzzleId,
                        settings = newSettings,
                    )
                }

                state.copy(selectedContentLanguage = event.language)
            }

            Event.FirstLeagueInfoShown -> {
                coroutineScope.launch {
                    showFirstLeagueInfo.markAsSeen()
                }

                if(state !is State.Loaded) return null

                state.copy(isFirstLeague = false)
            }
            else -> null
        }
    }

    private suspend fun loadInfoPage(
        actorUserId: String,
        puzzle: DailyPuzzle,
        progress: PuzzleProgress?,
        gamePackage: GamePackage,
        leagueChange: DailyPuzzleLeague.Change?,
    ): DailyPuzzlePage.Info {
        val hasFinished = puzzle.isFinished(EloClock.now()) || progress?.finished == true
        val trophyAchievements = if(progress?.finished == true || (hasFinished && progress == null)) {
            val gameStatus = puzzleRepository.listPuzzleGameStatuses(
                userId = actorUserId,
            ).firstOrNull { it.gameId == gamePackage.id }

            PuzzleTrophyAchievement.map(
                puzzle = puzzle,
                progress = progress,
                puzzleGameStatus = gameStatus,
                gamePackage = gamePackage,
            )
        } else {
            null
        }

        val videoUrl = puzzlePreviewVideoUrl(
            gamePackage = gamePackage,
            locale = Locale.getDefault(),
        )

        return DailyPuzzlePage.Info(
            participantCount = puzzle.participantCount,
            finished = hasFinished,
            achievement = trophyAchievements,
            leagueChange = leagueChange?.takeIf { progress.hasNotPlayedYet() },
            videoUrl = videoUrl
        )
    }

    private suspend fun loadRanksPage(
        actorUserId: String,
        puzzle: DailyPuzzle,
        progress: PuzzleProgress?,
        gamePackage: GamePackage,
        leagueChange: DailyPuzzleLeague.Change?,
    ): DailyPuzzlePage.Ranks {
        val ranks = weekRanks(puzzle, actorUserId = actorUserId)
        val topThreeLastWeek = weekRanks.topThreeLastWeek(puzzle)

        val hasFinished = puzzle.isFinished(EloClock.now()) || progress?.finished == true
        val trophyAchievements = if(progress?.finished == true || (hasFinished && progress == null)) {
            val gameStatus = puzzleRepository.listPuzzleGameStatuses(
                userId = actorUserId,
            ).firstOrNull { it.gameId == gamePackage.id }

            PuzzleTrophyAchievement.map(
                puzzle = puzzle,
                progress = progress,
                puzzleGameStatus = gameStatus,
                gamePackage = gamePackage,
            )
        } else {
            null
        }

        return DailyPuzzlePage.Ranks(
            rankings = ranks,
            topThreeLastWeek = topThreeLastWeek,
            progress = progress,
            leagueChange = leagueChange?.takeIf { progress.hasNotPlayedYet() },
            finished = hasFinished,
            achievement = trophyAchievements,
        )
    }

    private suspend fun loadDayPage(
        day: DailyPuzzlePage.Name.Day,
        puzzle: DailyPuzzle,
        progress: PuzzleProgress?,
    ): DailyPuzzlePage.PuzzleDay {
        val now = EloClock.now()

        val leaderboard = if(puzzle.isFinished(now) || day.canBePlayed(now, puzzle)) {
            loadPuzzleLeaderboard(
                puzzle = puzzle,
                runIndex = day.runIndex,
            )
        } else {
            null
        }

        return DailyPuzzlePage.PuzzleDay(
            day = day,
            leaderboard = leaderboard,
            progress = progress,
        )
    }

    private suspend fun CoroutineScope.pollChat() {
        logger.debug { "pollChat" }

        pollChat.invoke(chatId = ChatId.Group(groupKey.type, groupKey.id))
            .onEach { chat ->
                updateStateOf<State.Loaded> {
                    copy(unreadMessages = chat.hasUnreadMessages)
                }
            }
            .launchIn(this)
    }

    sealed class Event {
        object Start : Event()
        object Stop : Event()
        data class LoadPage(val pageName: DailyPuzzlePage.Name, val force: Boolean = false) : Event()
        data class Play(val runIndex: Int, val language: String? = null) : Event()
        data class Error(val error: Throwable?) : Event()
        data class ContentLanguageSelected(val language: String) : Event()
        object FirstLeagueInfoShown : Event()
    }

    enum class Job {
        LoadPage,
        JoinTournamentBatch,
        ObserveTournament,
    }
}
