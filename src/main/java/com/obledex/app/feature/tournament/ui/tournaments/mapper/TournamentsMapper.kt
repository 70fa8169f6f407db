/*
 * Builds the tournaments screen model for one user from repository data. invoke loads tournaments,
 * puzzles, progresses and achievements, then splits puzzles into active, suggested and event
 * groups. It fetches the game packages all groups need in one call, then maps and sorts each group
 * into PuzzleTournament or RegularTournament items. Items whose game package is not returned are
 * dropped during mapping. The puzzle progress map built early in invoke is shared by every later
 * grouping and sort, so its contents decide which puzzles count as active and how they rank.
 */
package com.obledex.app.feature.tournament.ui.tournaments.mapper

import com.obledex.app.core.utils.epochDay
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.nextSchedule
import com.obledex.app.feature.tournament.ui.tournaments.models.RegularTournament
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isNew
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.hasNotPlayedYet
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzlesUseCase
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.TournamentsLockedUseCase
import com.obledex.app.feature.tournament.ui.tournaments.models.DailyPuzzleTournament
import com.obledex.app.feature.tournament.ui.tournaments.models.OnboardingPuzzleTournament
import com.obledex.app.feature.tournament.ui.tournaments.models.PuzzleTournament
import com.obledex.app.feature.tournament.ui.tournaments.models.Tournaments

/**
 * True when the tournament overlaps [start, end] at all, inclusive at both ends: a tournament from
 * day 3 to day 5 is active for a window on day 5 but not for one on day 6.
 */
internal fun Tournament.isActive(start: ZonedDateTime, end: ZonedDateTime): Boolean {
    return startDate <= end && endDate >= start
}

internal fun Tournament.isScheduleEnded(now: ZonedDateTime): Boolean {
    // Uses the schedule window nextSchedule returns for now; when it returns null, the whole
    // start-to-end span stands in as the window.
    val (scheduleStart, scheduleEnd) = nextSchedule(now, true) ?: Pair(startDate, endDate)
    // Ended unless the window starts on or before today's date and now is still before its end;
    // comparing the start by epoch day lets a window that opens later today count as not ended.
    return !(scheduleStart.epochDay <= now.epochDay && now < scheduleEnd)
}

/**
 * Sort key for regular tournaments: the schedule's startTime when a schedule exists, otherwise the
 * milliseconds into the day of startDate, so a 09:30 start gives 34200000.
 */
internal fun RegularTournament.startTime(): Long {
    return schedule?.startTime ?: startDate.getLong(ChronoField.MILLI_OF_DAY)
}

class TournamentsMapper(
    private val tournamentRepository: TournamentRepository,
    private val puzzleRepository: PuzzleRepository,
    private val gamePackageManager: GamePackageRepository,
    private val tournamentPreferences: TournamentPreferences,
    private val loadPuzzles: LoadPuzzlesUseCase,
    private val tournamentsLocked: TournamentsLockedUseCase,
) {
    private val logger: Logger = EloLogger()

    /**
     * Refresh, when requested, must run before the tournament list is read so the list reflects
     * it; puzzles are refreshed by passing the same flag to listPuzzlesForActor.
     */
    suspend operator fun invoke(actorUser: User, refresh: Boolean = false): Tournaments {
        val actorUserId = actorUser.userId
        val now = EloClock.now()

        if (refresh) tournamentRepository.refresh()
        // Tournaments already finished at now are dropped before any grouping, so every count
        // below only sees unfinished ones.
        val tournaments = tournamentRepository.listTournaments().filterNot { it.isFinished(now) }

        val actorPuzzles = puzzleRepository.listPuzzlesForActor(refresh)

        // Mutable so progresses of finished daily puzzles can be merged in next; keyed by
        // puzzleId, one entry per id.
        val puzzleProgresses = puzzleRepository.listPuzzleProgressesForActor()
            .associateBy { it.puzzleId }
            .toMutableMap()

        val finishedDailyPuzzles = actorPuzzles.filterIsInstance<DailyPuzzle>().filter { it.isFinished(now) }
        // Progress for finished daily puzzles is fetched by id and overwrites any entry with the
        // same puzzleId from the actor list.
        puzzleProgresses.putAll(
            puzzleRepository.listPuzzleProgressesByPuzzleId(finishedDailyPuzzles.map { it.puzzleId })
                .associateBy { it.puzzleId }
        )

        val dailyPuzzles = actorPuzzles.filterIsInstance<DailyPuzzle>()

        val onboardingPuzzles = actorPuzzles.filterIsInstance<OnboardingPuzzle>()

        // Game statuses keyed by gameId; they feed the last-week filter, league changes and the
        // lock check.
        val achievements = puzzleRepository.listPuzzleGameStatuses(actorUserId)
            .associateBy { it.gameId }
        val lastWeekPuzzles = lastWeekPuzzles(actorPuzzles, achievements)

        val tournamentProgresses = tournamentProgresses(tournaments)

        // Today's bounds in now's zone: midnight and the last millisecond of the day (86400000
        // minus one), used as the window for regular tournaments.
        val gte = now.with(ChronoField.MILLI_OF_DAY, 0)
        val lte = now.with(ChronoField.MILLI_OF_DAY, 86399999)

        val regular = regular(tournaments, gte, lte, now)
        val bookmarkedGameIds = actorUser.bookmarkedGameIds
        val loadedPuzzles = loadPuzzles(
            dailyPuzzles,
            onboardingPuzzles,
            achievements,
            puzzleProgresses
        )
        // Grouping uses the loaded puzzles, not actorPuzzles, so only puzzles kept by loadPuzzles
        // can appear in any group.
        val puzzles = puzzles(loadedPuzzles, puzzleProgresses, lastWeekPuzzles, now)

        // Collects every gameId needed so packages are fetched in one call; the set removes
        // duplicates across groups.
        val gamePackageIds = hashSetOf<String>().apply {
            addAll(regular.map { it.gameId })
            addAll(puzzles.active.map { it.gameId })
            addAll(puzzles.suggestions.map { it.gameId })
            addAll(puzzles.events.map { it.gameId })
        }
        val gamePackages = gamePackageManager.gamePackages(gamePackageIds)
            .associateBy { it.id }

        val epochDay = now.epochDay

        val activePuzzleTournaments = mapPuzzles(
            puzzles = puzzles.active,
            gamePackages = gamePackages,
            puzzleProgresses = puzzleProgresses,
            achievements = achievements,
            dailyPuzzles = dailyPuzzles,
            epochDay = epochDay
        )

        // Suggestions are sorted before the limit is applied below, so take keeps the
        // highest-ranked ones.
        val suggestionPuzzleTournaments = sort(
            mapPuzzles(
                puzzles = puzzles.suggestions,
                gamePackages = gamePackages,
                puzzleProgresses = puzzleProgresses,
                achievements = achievements,
                dailyPuzzles = dailyPuzzles,
                epochDay = epochDay,
            ),
            lastWeekPuzzles = lastWeekPuzzles,
            puzzleProgresses = puzzleProgresses,
            epochDay = epochDay,
            bookmarkedGameIds = bookmarkedGameIds,
        )

        val eventTournaments = sort(
            mapPuzzles(
                puzzles = puzzles.events,
                gamePackages = gamePackages,
                puzzleProgresses = puzzleProgresses,
                achievements = achievements,
                dailyPuzzles = dailyPuzzles,
                epochDay = epochDay
            ),
            lastWeekPuzzles = lastWeekPuzzles,
            puzzleProgresses = puzzleProgresses,
            epochDay = epochDay,
            bookmarkedGameIds = bookmarkedGameIds,
        )

        // Active puzzles plus at most suggestionLimit suggestions, minus any whose puzzle has
        // finished or whose progress is marked finished, re-sorted together; with 2 active puzzles
        // the limit is 1.
        val individual =
            sort(
                activePuzzleTournaments.plus(suggestionPuzzleTournaments.take(puzzles.suggestionLimit))
                    .filter { !it.puzzle.isFinished(now) && it.progress?.finished != true },
                lastWeekPuzzles = lastWeekPuzzles,
                puzzleProgresses = puzzleProgresses,
                epochDay = epochDay,
                bookmarkedGameIds = bookmarkedGameIds,
            )

        val puzzlesCounter = loadedPuzzles.size
        // The complement of the filter above, for active puzzles only: those finished by date or
        // by progress.
        val implycitPuzzleTournaments = activePuzzleTournaments
            .filter { it.puzzle.isFinished(now) || it.progress?.finished == true }

        // Regular tournaments without a game package are skipped; the rest sort with finished ones
        // first, since false orders before true, then by startTime.
        val regularTournaments = regular.mapNotNull {
            mapTournament(
                tournament = it,
                progresses = tournamentProgresses,
                gamePackages = gamePackages,
            )
        }

            .sortedWith(
                compareBy(
                    { !it.tournament.finished },
                    { it.startTime() })
            )

        // Counts every unfinished regular tournament, including ones regular() did not select for
        // today.
        val numberOfTournaments = tournaments.count { it is Tournament.Regular }

        val locked = tournamentsLocked(actorUser, achievements)

        return Tournaments(
            totalTournamentItems = individual,
            featuredTournamentItems = eventTournaments,
            loadPuzzleNumerator = puzzlesCounter,
            finishedPuzzlesFromTournaments = implycitPuzzleTournaments,
            regularTournaments = regularTournaments,
            numberOfRegularTournaments = numberOfTournaments,
            tournamentsLocked = locked,
        )
    }

    /**
     * Only tournaments the actor joined are queried; others get no entry and map with a null
     * progress.
     */
    private suspend fun tournamentProgresses(tournaments: List<Tournament>): Map<String, TournamentProgress> {
        return tournamentRepository.getTournamentProgresses(tournaments.filter { it.actorJoined }
            .map { it.tournamentId }).associateBy { it.tournamentId }
    }

    /**
     * Regular tournaments active between [gte] and [lte] whose schedule has not ended.
     * If there are none, the regular tournaments starting on the earliest start day.
     */
    private fun regular(
        tournaments: List<Tournament>,
        gte: ZonedDateTime,
        lte: ZonedDateTime,
        now: ZonedDateTime
    ): List<Tournament.Regular> {
        val regular = tournaments.filterIsInstance<Tournament.Regular>()
        // Only this branch checks the schedule: tournaments overlapping today whose schedule has
        // ended are excluded.
        val active = regular.filter { it.isActive(gte, lte) && !it.isScheduleEnded(now) }
        if (active.isNotEmpty()) return active

        // Active is empty here, so this holds every regular tournament, ordered by start date.
        val unscheduled = regular.filterNot { it in active }
            .sortedBy { it.startDate }

        // All tournaments sharing the earliest start day are returned; for an empty list the key 0
        // matches no group and the result is empty.
        val key = unscheduled.firstOrNull()?.startDate?.epochDay ?: 0
        return unscheduled.groupBy { it.startDate.epochDay }[key] ?: emptyList()
    }

    private suspend fun puzzles(
        allPuzzles: List<Puzzle>,
        puzzleProgresses: Map<String, PuzzleProgress>,
        lastWeekPuzzles: Map<String, PuzzleGameStatus>,
        now: ZonedDateTime,
    ): Puzzles {
        // updateHidden receives every retrieved puzzle id and returns the ids to hide; it runs on
        // each mapping.
        val hiddenPuzzleIds = tournamentPreferences.updateHidden(
            retrievedIds = allPuzzles.map { it.puzzleId }.toSet()
        )

        // A puzzle is active when it is not hidden, not an event, and has either progress or a
        // last-week achievement for its game.
        val activePuzzles = allPuzzles.asSequence()
            .filterNot { hiddenPuzzleIds.contains(it.puzzleId) }
            .filterNot { it is DailyPuzzle && it.isEvent }
            .filter { puzzleProgresses.containsKey(it.puzzleId) || lastWeekPuzzles.containsKey(it.gameId) }
            .toList()

        val dailyPuzzles = allPuzzles.filterIsInstance<DailyPuzzle>()

        // Events skip the progress and start-date checks; only hidden ids are removed.
        val event = dailyPuzzles.filter { it.isEvent }
            .filterNot { hiddenPuzzleIds.contains(it.puzzleId) }

        // Suggestions have started by now and share no gameId with an active puzzle, so one game
        // never appears in both groups; the check scans the active list once per candidate.
        val suggestions = allPuzzles.asSequence()
            .filter { now >= it.localStartDate }
            .filterNot { hiddenPuzzleIds.contains(it.puzzleId) }
            .filterNot { it is DailyPuzzle && it.isEvent }
            .filterNot { p -> activePuzzles.any { it.gameId == p.gameId } }
            .toList()

        return Puzzles(
            active = activePuzzles,
            suggestions = suggestions,
            events = event
        )
    }

    /**
     * Keeps the achievements of daily puzzles whose entitlement was updated within the puzzle's
     * run span before its start; results are keyed by gameId, so puzzles sharing a game yield one
     * entry.
     */
    private fun lastWeekPuzzles(
        activeTournaments: List<Puzzle>,
        achievements: Map<String, PuzzleGameStatus>,
    ): Map<String, PuzzleGameStatus> =
        activeTournaments.asSequence().filterIsInstance<DailyPuzzle>().mapNotNull {
            // Threshold day is the puzzle's start day minus its runCount, e.g. start day 19000
            // with 7 runs gives 18993.
            val yesterdayEpochDay = it.localStartDate.epochDay - it.runCount

            val achievement = achievements[it.gameId] ?: return@mapNotNull null
            // A missing entitlement or update date becomes day 0, which falls below any positive
            // threshold and drops the entry.
            val date = achievement.entitlement?.updateDate?.epochDay ?: 0

            // Achievements updated before the threshold are dropped; with threshold 18993, an
            // update on day 18995 stays.
            if (date < yesterdayEpochDay) return@mapNotNull null
            achievement
        }.associateBy { it.gameId }

    private fun mapTournament(
        tournament: Tournament,
        progresses: Map<String, TournamentProgress>,
        gamePackages: Map<String, GamePackage>,
    ): RegularTournament? {
        // No package means no item; progress may be null when the actor has not joined.
        val gamePackage = gamePackages[tournament.gameId] ?: return null
        return RegularTournament(
            tournament = tournament,
            gamePackage = gamePackage,
            tournamentProgress = progresses[tournament.tournamentId],
        )
    }

    /**
     * Maps each puzzle with mapPuzzle and drops those that map to null; dailyPuzzles is passed so
     * onboarding items can borrow a participant count.
     */
    private fun mapPuzzles(
        puzzles: List<Puzzle>,
        gamePackages: Map<String, GamePackage>,
        puzzleProgresses: Map<String, PuzzleProgress>,
        achievements: Map<String, PuzzleGameStatus>,
        dailyPuzzles: List<DailyPuzzle>,
        epochDay: Long,
    ): List<PuzzleTournament> = puzzles.mapNotNull {
        mapPuzzle(
            puzzle = it,
            progresses = puzzleProgresses,
            gamePackages = gamePackages,
            allPuzzles = dailyPuzzles,
            achievements = achievements,
            epochDay = epochDay,
        )
    }

    private fun sort(
        items: Collection<PuzzleTournament>,
        lastWeekPuzzles: Map<String, PuzzleGameStatus>,
        puzzleProgresses: Map<String, PuzzleProgress>,
        epochDay: Long,
        bookmarkedGameIds: Set<String>,
    ): List<PuzzleTournament> {
        // Three keys in order: league rank, engagement tier, then participants descending, because
        // Int.MAX_VALUE minus the count is smaller for larger counts, so 50 participants sort
        // before 20.
        return items.sortedWith(
            compareBy({ puzzle ->
                when (puzzle.puzzle.league) {
                    // Ruby, Gold and Silver come first in that order; any other league value
                    // shares rank 10.
                    DailyPuzzleLeague.Ruby -> 0
                    DailyPuzzleLeague.Gold -> 1
                    DailyPuzzleLeague.Silver -> 2
                    else -> 10
                } // Prioritize daily puzzles by Puzzle League
            },
                { puzzle ->
                    when {
                        // puzzles with progress sorted to top
                        puzzle.puzzle.puzzleId in puzzleProgresses -> 0
                        // Tiers after progress: last-week achievement, new package, puzzle-only
                        // tag, bookmarked game, onboarding item, then everything else; only the
                        // first matching tier counts. Of two Gold puzzles, the one with progress
                        // comes first whatever the participant counts.
                        puzzle.gameId in lastWeekPuzzles -> 1
                        puzzle.gamePackage.isNew(epochDay) -> 2
                        puzzle.gamePackage.tags.any { it == GameCategory.PuzzleOnly } -> 3
                        else -> when (puzzle.gameId in bookmarkedGameIds) {
                            true -> 4
                            else -> when (puzzle is OnboardingPuzzleTournament) {
                                true -> 5
                                else -> 6
                            }
                        }
                    }
                },
                { (Int.MAX_VALUE - it.participantCount) } // Then sort by most participants
            )
        )
    }

    private fun mapPuzzle(
        puzzle: Puzzle,
        progresses: Map<String, PuzzleProgress>,
        gamePackages: Map<String, GamePackage>,
        allPuzzles: List<DailyPuzzle>,
        achievements: Map<String, PuzzleGameStatus>,
        epochDay: Long,
    ): PuzzleTournament? {
        // Without a package the puzzle yields no item.
        val gamePackage = gamePackages[puzzle.gameId] ?: return null
        val puzzleProgress = progresses[puzzle.puzzleId]

        // Puzzle types other than onboarding and daily map to null and are dropped.
        return when (puzzle) {
            is OnboardingPuzzle -> {
                // Onboarding items take the participant count of the first daily puzzle with the
                // same gameId, or 0 when none exists.
                val onboardingDailyPuzzle = allPuzzles.firstOrNull {
                    it.gameId == puzzle.gameId
                }
                OnboardingPuzzleTournament(
                    puzzle = puzzle,
                    progress = puzzleProgress,
                    gamePackage = gamePackage,
                    participantCount = onboardingDailyPuzzle?.participantCount ?: 0,
                    showNewBadge = puzzleProgress.hasNotPlayedYet() && gamePackage.isNew(epochDay),
                )
            }

            is DailyPuzzle -> {
                val level = achievements[puzzle.gameId]
                // The entitlement is kept only while the actor has not played this puzzle, so a
                // league change, and the new badge it drives, appear only before first play.
                val previousLevel = level?.entitlement
                    .takeIf {
                        puzzleProgress.hasNotPlayedYet()
                    }

                // The new badge needs no play yet and either a new package or a league change
                // between the previous and current entitlement; the same change is passed as
                // ranked.
                DailyPuzzleTournament(
                    puzzle = puzzle,
                    progress = puzzleProgress,
                    gamePackage = gamePackage,
                    showNewBadge = puzzleProgress.hasNotPlayedYet() &&
                            (gamePackage.isNew(epochDay) || previousLevel?.current?.change(previousLevel.previous) != null),
                    ranked = previousLevel?.current?.change(previousLevel.previous)
                )
            }

            else -> null
        }
    }
}
