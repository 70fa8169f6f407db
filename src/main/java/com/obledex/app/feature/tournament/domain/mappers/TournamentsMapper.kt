/*
 * Builds the tournament screen model for one user by merging live streams of tournaments, puzzles,
 * progresses and game statuses. stream combines the repository flows and, on every emission, hands
 * the latest values to map. map loads extra progresses and game packages, splits puzzles into
 * active, suggested and event groups through puzzles, and ranks them with the sort extension.
 * Regular tournaments are narrowed to one day's schedule by regular and joined with progresses
 * from tournamentProgresses. mapPuzzle and mapTournament turn domain items into display models and
 * drop any item whose game package is not found.
 */
package com.obledex.app.feature.tournament.domain.mappers

import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isNew
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.hasNotPlayedYet
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzlesUseCase
import com.obledex.app.feature.tournament.domain.models.DailyPuzzleTournament
import com.obledex.app.feature.tournament.domain.models.OnboardingPuzzleTournament
import com.obledex.app.feature.tournament.domain.models.PuzzleTournament
import com.obledex.app.feature.tournament.domain.models.RegularTournament
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.Tournaments
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.TournamentsLockedUseCase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

/**
 * Holds no state between runs apart from the logger; every collected stream re-reads the
 * repositories and preferences given here.
 */
class TournamentsMapper(
    private val tournamentRepository: TournamentRepository,
    private val puzzleRepository: PuzzleRepository,
    private val gamePackageManager: GamePackageRepository,
    private val tournamentPreferences: TournamentPreferences,
    private val loadPuzzles: LoadPuzzlesUseCase,
    private val tournamentsLocked: TournamentsLockedUseCase
) {
    private val logger: Logger = EloLogger()

    /**
     * The returned flow emits a new Tournaments each time any source emits, once all five sources
     * have emitted at least once, because that is how combine behaves.
     */
    fun stream(actorUser: User, refresh: Boolean = false): Flow<Tournaments> {
        // The same fetch mode is applied to all four repository streams, so refresh = true forces
        // every one of them to refresh.
        val fetchMode = if (refresh) FetchMode.Refresh else FetchMode.Cached
        val onTournamentsChanged = tournamentRepository.streamActiveTournaments(fetchMode)
            .onEach { logger.debug("onTournamentsChanged") }
        val onPuzzlesChanged = puzzleRepository.streamPuzzlesForActor(fetchMode)
            .onEach { logger.debug("onPuzzlesChanged") }
        // Kept mutable: progresses of finished puzzles are merged in while mapping
        val onPuzzleProgressesChanged = puzzleRepository.streamPuzzleProgressesForActor(fetchMode)
            .onEach { logger.debug("onPuzzleProgressesChanged") }
            .map { progresses -> progresses.associateByTo(mutableMapOf()) { it.puzzleId } }
        // Statuses are keyed by gameId, so every later lookup in achievements uses a puzzle's
        // gameId, not its puzzleId.
        val onPuzzleGameStatusesChanged = puzzleRepository.streamPuzzleGameStatusesForActor(fetchMode)
            .onEach { logger.debug("onPuzzleGameStatusesChanged") }
            .map { statuses -> statuses.associateBy { it.gameId } }
        // Its emissions re-run the mapping whenever the tournament preferences change, so hidden
        // puzzles disappear without a repository update.
        val onVisibilityHintsChanged = tournamentPreferences.observeUpdates()

        return combine(
            onTournamentsChanged,
            onPuzzlesChanged,
            onPuzzleProgressesChanged,
            onPuzzleGameStatusesChanged,
            onVisibilityHintsChanged
        ) { activeTournaments, puzzles, puzzleProgresses, achievements, visibilityHints ->
            val now = EloClock.now()
            // Tournaments already finished at this clock reading are dropped before mapping, so
            // neither the regular list nor regularCount includes them.
            val activeTournamentsIfChanged = activeTournaments
                .filterNot { it.isFinished(now) }
            map(
                actorUser = actorUser,
                tournaments = activeTournamentsIfChanged,
                actorPuzzles = puzzles,
                puzzleProgresses = puzzleProgresses.toMutableMap(),
                achievements = achievements,
            )
        }
    }

    /**
     * Runs inside the combine transform, which may suspend, so the repository and preference calls
     * below can suspend too.
     */
    private suspend fun map(
        actorUser: User,
        tournaments: List<Tournament>,
        actorPuzzles: List<Puzzle>,
        puzzleProgresses: MutableMap<String, PuzzleProgress>,
        achievements: Map<String, PuzzleGameStatus>,
    ): Tournaments {
        val now = EloClock.now()
        logger.debug("mapping tournaments")

        // These daily puzzles are also passed as allPuzzles, where onboarding puzzles look up
        // their participant count by gameId.
        val dailyPuzzles = actorPuzzles
            .filterIsInstance<DailyPuzzle>()

        // Each mapping run gets a fresh copy of the progress map, so progresses merged in for
        // finished puzzles never carry over into the next run.
        val finishedDailyPuzzles = dailyPuzzles
            .filter { puzzle -> puzzle.isFinished(now) }

        // Progresses of finished daily puzzles are loaded separately and merged into the actor's progresses
        puzzleRepository
            .listPuzzleProgressesByPuzzleId(puzzleIds = finishedDailyPuzzles.map { puzzle -> puzzle.puzzleId })
            .forEach { progress -> puzzleProgresses[progress.puzzleId] = progress }

        val onboardingPuzzles = actorPuzzles
            .filterIsInstance<OnboardingPuzzle>()

        // Built from the raw actor puzzles before loadPuzzles runs; the result drives both the
        // active filter in puzzles and the recentlyPlayed rank in sort.
        val lastWeekPuzzles = lastWeekPuzzles(
            activeTournaments = actorPuzzles,
            achievements = achievements,
        )

        // Only joined tournaments get a progress entry; the rest look up null later.
        val activeTournamentProgresses = tournamentProgresses(
            activeTournaments = tournaments,
        )

        // Setting MILLI_OF_DAY to 0 moves now to midnight of its own date in its own zone.
        val startOfDay = now.with(ChronoField.MILLI_OF_DAY, 0)
        // 24 * 60 * 60 * 1000 - 1 = 86,399,999 ms, which is 23:59:59.999 of the same date, so
        // start and end bound the whole current day.
        val endOfDay = now.with(ChronoField.MILLI_OF_DAY, 24 * 60 * 60 * 1000L - 1)

        val regularTournaments = regular(
            activeTournaments = tournaments,
            start = startOfDay,
            end = endOfDay,
            now = now,
        )

        val actorBookmarkedGameIds = actorUser.bookmarkedGameIds

        // Its result feeds puzzles, and its size becomes puzzleCount further down.
        val loadedPuzzles = loadPuzzles(dailyPuzzles, onboardingPuzzles, achievements, puzzleProgresses)
        val actorPuzzles = puzzles(
            dailyPuzzles = loadedPuzzles,
            puzzleProgresses = puzzleProgresses,
            lastWeekPuzzles = lastWeekPuzzles,
            now = now,
        )

        // A set removes repeated game ids, so each game package is requested once even when
        // several puzzles or tournaments share a game.
        val gamePackagesIds = buildSet {
            regularTournaments.forEach { add(it.gameId) }
            actorPuzzles.active.forEach { add(it.gameId) }
            actorPuzzles.suggestions.forEach { add(it.gameId) }
            actorPuzzles.events.forEach { add(it.gameId) }
        }

        // Keyed by package id; any puzzle or tournament whose gameId is absent here is dropped by
        // mapPuzzle or mapTournament.
        val gamePackages = gamePackageManager.gamePackages(gamePackagesIds)
            .associateBy { it.id }

        val epochDay = now.epochDay
        val activePuzzles = mapPuzzles(
            puzzles = actorPuzzles.active,
            gamePackages = gamePackages,
            puzzleProgresses = puzzleProgresses,
            achievements = achievements,
            allPuzzles = dailyPuzzles,
            epochDay = epochDay,
        )

        // Suggestions are ranked before the limit is applied, so take keeps the highest-ranked
        // ones.
        val suggestionsPuzzles = mapPuzzles(
            puzzles = actorPuzzles.suggestions,
            gamePackages = gamePackages,
            puzzleProgresses = puzzleProgresses,
            achievements = achievements,
            allPuzzles = dailyPuzzles,
            epochDay = epochDay,
        ).sort(
            lastWeekPuzzles = lastWeekPuzzles,
            puzzleProgresses = puzzleProgresses,
            actorBookmarkedGameIds = actorBookmarkedGameIds,
            epochDay = epochDay,
        )
        // Event puzzles go into the result without the finished filter used for the main list.
        val eventsPuzzles = mapPuzzles(
            puzzles = actorPuzzles.events,
            gamePackages = gamePackages,
            puzzleProgresses = puzzleProgresses,
            achievements = achievements,
            allPuzzles = dailyPuzzles,
            epochDay = epochDay,
        ).sort(
            lastWeekPuzzles = lastWeekPuzzles,
            puzzleProgresses = puzzleProgresses,
            actorBookmarkedGameIds = actorBookmarkedGameIds,
            epochDay = epochDay,
        )

        // Example: with 3 active puzzles, 10 suggestions and suggestionLimit 4, this list holds 7
        // items before finished ones are removed.
        val preMapTournamentPuzzles = activePuzzles +
                suggestionsPuzzles.take(n = actorPuzzles.suggestionLimit)

        // A puzzle is removed when its own time says it is finished or its progress is marked
        // finished; the remaining mix of active and suggested items is ranked again as one list.
        val userPuzzles = preMapTournamentPuzzles
            .filterNot { puzzle -> puzzle.puzzle.isFinished(now) || puzzle.progress?.finished == true }
            .sort(
                lastWeekPuzzles = lastWeekPuzzles,
                puzzleProgresses = puzzleProgresses,
                epochDay = epochDay,
                actorBookmarkedGameIds = actorBookmarkedGameIds,
            )

        val onboardingPuzzlesCount = loadedPuzzles.size

        // These are exactly the active puzzles removed by the filter above, so one active puzzle
        // lands in puzzles or in finishedPuzzles but not in both.
        val trainingPuzzles = activePuzzles
            .filter { puzzle -> puzzle.puzzle.isFinished(now) || puzzle.progress?.finished == true }

        // Unfinished tournaments first, then by start time
        val sortedRegularTournaments = regularTournaments
            .mapNotNull { regularTournament ->
                mapTournament(
                    tournament = regularTournament,
                    progresses = activeTournamentProgresses,
                    gamePackages = gamePackages,
                )
            }
            .sortedWith(
                compareBy(
                    { !it.tournament.finished },
                    { regularTournament -> regularTournament.startTime() },
                )
            )

        // Counts every regular tournament still unfinished, not only those kept by regular or
        // those with a game package.
        val activeTournamentsCount = tournaments.count { tournament -> tournament is Tournament.Regular }
        val locked = tournamentsLocked.invoke(
            actorUser = actorUser,
            achievements = achievements,
        )
        return Tournaments(
            puzzles = userPuzzles,
            eventPuzzles = eventsPuzzles,
            puzzleCount = onboardingPuzzlesCount,
            finishedPuzzles = trainingPuzzles,
            regular = sortedRegularTournaments,
            regularCount = activeTournamentsCount,
            regularLocked = locked,
        )
    }

    /**
     * Returns progresses keyed by tournamentId for joined tournaments only; an empty input list
     * yields whatever the repository returns for no ids.
     */
    private suspend fun tournamentProgresses(
        activeTournaments: List<Tournament>
    ): Map<String, TournamentProgress?> {
        val joinedTournamentIds = activeTournaments
            .filter { tournament -> tournament.actorJoined }
            .map { tournament -> tournament.tournamentId }
        return tournamentRepository.getTournamentProgresses(joinedTournamentIds)
            .associateBy { it.tournamentId }
    }

    /**
     * Keeps regular tournaments active within start..end whose schedule has not ended at now; if
     * none qualify, it returns the tournaments of the earliest start day instead.
     */
    private fun regular(
        activeTournaments: List<Tournament>,
        start: ZonedDateTime,
        end: ZonedDateTime,
        now: ZonedDateTime,
    ): List<Tournament.Regular> {
        val tournament = activeTournaments
            .filterIsInstance<Tournament.Regular>()
        val currentTournaments = tournament
            .filter { tournament -> tournament.isActive(start = start, end = end) && !tournament.isScheduleEnded(now = now) }
        // Without running tournaments today, fall back to all tournaments of the next start day
        return currentTournaments.ifEmpty {
            // Sorting by startDate puts the earliest tournament first, and its epoch day picks the
            // group returned below.
            val nextTournaments = tournament
                .filterNot { tournament -> tournament in currentTournaments }
                .sortedBy { tournament -> tournament.startDate }
            // With no regular tournaments at all, the day falls back to 0L and the lookup yields
            // an empty list through orEmpty.
            val epochDay = nextTournaments.firstOrNull()?.startDate?.epochDay ?: 0L
            nextTournaments
                .groupBy { tournament -> tournament.startDate.epochDay }[epochDay]
                .orEmpty()
        }
    }

    /**
     * Splits the loaded puzzles into three lists; the DailyPuzzle checks let onboarding puzzles
     * pass the event filters, since only DailyPuzzle carries isEvent.
     */
    private suspend fun puzzles(
        dailyPuzzles: List<Puzzle>,
        puzzleProgresses: Map<String, PuzzleProgress?>,
        lastWeekPuzzles: Map<String, PuzzleGameStatus>,
        now: ZonedDateTime
    ): Puzzles {
        // Receives the ids of every current puzzle, and the returned set is treated as the ids to
        // leave out of all three lists.
        val hiddenPuzzleIds = tournamentPreferences.updateHidden(
            activeTournamentIds = dailyPuzzles.map { puzzle -> puzzle.puzzleId }.toSet(),
        )
        // A puzzle counts as active when the actor has a progress for it or its game has a recent
        // status in lastWeekPuzzles.
        val activePuzzles = dailyPuzzles
            .asSequence()
            .filterNot { dailyPuzzle -> dailyPuzzle.puzzleId in hiddenPuzzleIds }
            .filterNot { dailyPuzzle -> dailyPuzzle is DailyPuzzle && dailyPuzzle.isEvent }
            .filter { dailyPuzzle -> dailyPuzzle.puzzleId in puzzleProgresses || dailyPuzzle.gameId in lastWeekPuzzles }
            .toList()
        // Events are not filtered by start date, unlike suggestions.
        val eventsPuzzles = dailyPuzzles
            .filterIsInstance<DailyPuzzle>()
            .filter { dailyPuzzle -> dailyPuzzle.isEvent }
            .filterNot { dailyPuzzle -> dailyPuzzle.puzzleId in hiddenPuzzleIds }
        // Suggestions must already have started at now; any game that already has an active puzzle
        // is excluded, so a game never appears in both lists.
        val suggestionsPuzzles = dailyPuzzles
            .asSequence()
            .filter { dailyPuzzle -> now >= dailyPuzzle.localStartDate }
            .filterNot { dailyPuzzle -> dailyPuzzle.puzzleId in hiddenPuzzleIds }
            .filterNot { dailyPuzzle -> dailyPuzzle is DailyPuzzle && dailyPuzzle.isEvent }
            .filterNot { dailyPuzzle ->
                activePuzzles.any { puzzle -> puzzle.gameId == dailyPuzzle.gameId }
            }
            .toList()
        return Puzzles(
            active = activePuzzles,
            suggestions = suggestionsPuzzles,
            events = eventsPuzzles,
        )
    }

    // Game statuses whose entitlement was updated since the puzzle's first run
    private fun lastWeekPuzzles(
        activeTournaments: List<Puzzle>,
        achievements: Map<String, PuzzleGameStatus?>,
    ): Map<String, PuzzleGameStatus> {
        // Example: a puzzle starting on epoch day 19000 with runCount 3 has firstRunDay 18997, so
        // its status is kept only if the entitlement update day is 18997 or later.
        return activeTournaments
            .filterIsInstance<DailyPuzzle>()
            .mapNotNull { dailyPuzzle ->
                val firstRunDay = dailyPuzzle.localStartDate.epochDay - dailyPuzzle.runCount
                // Games with no status are skipped entirely.
                val achievement = achievements[dailyPuzzle.gameId] ?: return@mapNotNull null
                // A missing entitlement or update date counts as day 0, which fails the check for
                // any positive firstRunDay.
                val achievementUpdateDate = achievement.entitlement?.updateDate?.epochDay ?: 0L
                achievement.takeIf { achievementUpdateDate >= firstRunDay }
            }
            .associateBy { status -> status.gameId }
    }

    /**
     * Returns null when the game package is missing, which mapNotNull in map uses to drop the
     * tournament; a missing progress stays null.
     */
    private fun mapTournament(
        tournament: Tournament,
        progresses: Map<String, TournamentProgress?>,
        gamePackages: Map<String, GamePackage>,
    ): RegularTournament? {
        val gp = gamePackages[tournament.gameId] ?: return null
        return RegularTournament(
            tournament = tournament,
            gamePackage = gp,
            progress = progresses[tournament.tournamentId]
        )
    }

    private fun mapPuzzles(
        puzzles: List<Puzzle>,
        gamePackages: Map<String, GamePackage>,
        puzzleProgresses: Map<String, PuzzleProgress?>,
        achievements: Map<String, PuzzleGameStatus?>,
        allPuzzles: List<DailyPuzzle>,
        epochDay: Long,
    ): List<PuzzleTournament> = puzzles.mapNotNull { tournament ->
        mapPuzzle(
            puzzle = tournament,
            progresses = puzzleProgresses,
            allPuzzles = allPuzzles,
            gamePackages = gamePackages,
            achievements = achievements,
            epochDay = epochDay,
        )
    }

    /**
     * Ranks by three keys in turn: league, then relation to the actor, then participant count.
     */
    private fun List<PuzzleTournament>.sort(
        lastWeekPuzzles: Map<String, PuzzleGameStatus>,
        puzzleProgresses: Map<String, PuzzleProgress?>,
        epochDay: Long,
        actorBookmarkedGameIds: Set<String>,
    ) = sortedWith(
        compareBy(
            { puzzle ->
                when (puzzle.puzzle.league) {
                    // Ruby, Gold and Silver rank 0 to 2; every other league, including a null one,
                    // ranks 10 and sorts after them.
                    DailyPuzzleLeague.Ruby -> 0
                    DailyPuzzleLeague.Gold -> 1
                    DailyPuzzleLeague.Silver -> 2
                    else -> 10
                }
            },
            { puzzle ->
                val recentlyPlayed = lastWeekPuzzles[puzzle.gameId] != null
                // The first matching case wins: a puzzle with progress ranks 0 even if its game is
                // also new or bookmarked.
                when {
                    puzzle.puzzle.puzzleId in puzzleProgresses -> 0
                    recentlyPlayed -> 1
                    puzzle.gamePackage.isNew(epochDay) -> 2
                    // Packages tagged PuzzleOnly rank after new packages and before bookmarked
                    // games.
                    puzzle.gamePackage.tags.any { tag -> tag == GameCategory.PuzzleOnly } -> 3
                    puzzle.gameId in actorBookmarkedGameIds -> 4
                    // Only onboarding puzzles that match none of the earlier cases reach rank 5.
                    puzzle is OnboardingPuzzleTournament -> 5
                    else -> 6
                }
            },
            { Int.MAX_VALUE - it.participantCount },
        )
    )

    /**
     * Returns null for a missing game package or for a puzzle that is neither daily nor
     * onboarding, so such puzzles are dropped by mapPuzzles.
     */
    private fun mapPuzzle(
        puzzle: Puzzle,
        progresses: Map<String, PuzzleProgress?>,
        allPuzzles: List<DailyPuzzle>,
        gamePackages: Map<String, GamePackage>,
        achievements: Map<String, PuzzleGameStatus?>,
        epochDay: Long,
    ): PuzzleTournament? {
        val gp = gamePackages[puzzle.gameId] ?: return null
        val progress = progresses[puzzle.puzzleId]

        return when (puzzle) {
            is DailyPuzzle -> {
                // The entitlement is read only while the actor has not played this puzzle, so
                // leagueChange is null once play has started.
                val previousAchievement = achievements[puzzle.gameId]?.entitlement
                    ?.takeIf { progress.hasNotPlayedYet() }
                // The change comes from comparing the entitlement's current value with its
                // previous one; a missing current value gives null.
                val change = previousAchievement?.let { previous -> previous.current?.change(previous.previous) }
                // isNew is true only for an unplayed puzzle whose package is new on epochDay or
                // whose league changed.
                DailyPuzzleTournament(
                    puzzle = puzzle,
                    progress = progress,
                    gamePackage = gp,
                    isNew = progress.hasNotPlayedYet() && (gp.isNew(epochDay) || change != null),
                    leagueChange = change
                )
            }

            is OnboardingPuzzle -> {
                // The first daily puzzle with the same game supplies the count; when none exists
                // the count is 0, which sorts last by participants.
                val dailyPuzzle = allPuzzles
                    .firstOrNull { it.gameId == puzzle.gameId }
                val participantCount = dailyPuzzle?.participantCount ?: 0
                // Unlike daily puzzles, a league change never marks an onboarding puzzle as new.
                val newPuzzle = progress.hasNotPlayedYet() && gp.isNew(epochDay)
                OnboardingPuzzleTournament(
                    puzzle = puzzle,
                    progress = progress,
                    gamePackage = gp,
                    participantCount = participantCount,
                    isNew = newPuzzle
                )
            }

            else -> null
        }
    }
}
