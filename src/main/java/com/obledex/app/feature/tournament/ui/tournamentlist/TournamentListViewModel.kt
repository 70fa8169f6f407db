/*
 * Builds a tournament calendar for the current actor. On creation it loads active and finished
 * regular tournaments, their game packages and the actor's achievements, then publishes one Loaded
 * state. Upcoming tournaments are listed under each day they overlap, from today to the latest end
 * date. Finished ones are grouped by start day, newest first.
 */
package com.obledex.app.feature.tournament.ui.tournamentlist

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.user.User
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.feature.tournament.domain.models.FinishedTournament
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.TournamentAchievementsUseCase
import kotlinx.coroutines.launch
import org.threeten.bp.temporal.ChronoField.MILLI_OF_DAY

class TournamentListViewModel(
  private val actorManager: ActorManager,
  private val tournamentRepository: TournamentRepository,
  private val gamePackageRepository: GamePackageRepository,
  private val tournamentAchievements: TournamentAchievementsUseCase,
) : AbstractStateReducerFlowViewModel<TournamentListViewModel.State, TournamentListViewModel.Event>(
  State.Loading
) {
  sealed class State {
    object Loading : State()

    data class Loaded(
      val actor: User,
      val upcoming: List<CalendarDay>,
      val finished: List<CalendarDayFinished>,
    ) : State()
  }

  sealed class Event

  /**
   * Event has no subclasses and reduce returns null for every input, so the state is set by the
   * updateState call at the end of init.
   */
  override fun reduce(state: State, event: Event): State? = null

  init {
    coroutineScope.launch {
      coroutineScope.launch {
        // This single captured instant drives both the finished filter and every day boundary
        // below, so they all agree.
        val now = EloClock.now()
        val actor = actorManager.actorUser()
        val tournamentList =
          tournamentRepository
            .listActiveTournaments()
            .filterIsInstance<Tournament.Regular>()
            .let { tournaments -> tournaments.filter { !it.isFinished(now) } }
        val finishedTournamentList =
          tournamentRepository
            .listFinishedTournaments()
            .filterIsInstance<Tournament.Regular>()

        val gamePackagesNames =
          tournamentList.mapTo(mutableSetOf()) { it.gameId }.apply {
            addAll(finishedTournamentList.map { it.gameId })
          }
        val gamePackages = gamePackageRepository.gamePackages(gamePackagesNames).associateBy { it.id }
        val achievementsByTourId =
          tournamentAchievements(actor.userId).associateBy { it.tournamentId }

        // Upcoming days span from today to the latest end date of the active tournaments
        val maxDay = tournamentList.maxByOrNull { it.endDate }?.endDate ?: now
        val daysRange = now.epochDay..maxDay.epochDay
        val upcoming =
          tournamentList.mapNotNull {
            // Tournaments whose game package was not returned are dropped, both here and in the
            // finished list.
            gamePackages[it.gameId]?.let { gp -> CalendarDayTournament(it, gp) }
          }
        val upcomingDays =
          daysRange.mapNotNull { day ->
            val dayStart = now.plusDays(day - daysRange.first).with(MILLI_OF_DAY, 0)
            val dayEnd = now.plusDays(day - daysRange.first + 1).with(MILLI_OF_DAY, 0)
            val dayTournaments =
              upcoming.filter { it.tournament.startDate < dayEnd && it.tournament.endDate >= dayStart }
            if (dayTournaments.isEmpty()) {
              null
            } else {
              // Sorting uses time of day only, so a tournament started yesterday at 09:00 sorts
              // before one starting today at 10:00.
              CalendarDay(day, dayTournaments.sortedBy { it.tournament.startDate.toLocalTime() })
            }
          }

        val finished =
          finishedTournamentList.mapNotNull {
            gamePackages[it.gameId]?.let { gp ->
              FinishedTournament(
                tournament = it,
                gamePackage = gp,
                achievement = achievementsByTourId[it.tournamentId],
                actorRank = it.participantUserIds.indexOfFirstOrNull { p -> p == actor.userId }?.plus(
                  1
                )
              )
            }
          }
        // Grouping is by start day only, so a finished multi-day tournament appears under a single
        // day.
        val finishedDays =
          finished.groupBy { it.tournament.startDate.epochDay }
            .map { (day, tournaments) -> CalendarDayFinished(day, tournaments) }
            .sortedByDescending { it.day }
        updateState { State.Loaded(actor, upcomingDays, finishedDays) }
      }
    }
  }
}
