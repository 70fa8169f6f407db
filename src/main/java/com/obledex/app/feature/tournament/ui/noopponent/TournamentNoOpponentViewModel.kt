/*
 * Prepares a screen that scores one player in a tournament: it reads the acting user, fetches the
 * tournament whose id comes in the navigation args, and computes that user's match scores. On
 * success it adds one Event.Loaded, which mapEventToState turns into State.Loaded. If the
 * tournament is missing or the scores are not Regular, it navigates back and the state stays
 * Loading.
 */
package com.obledex.app.feature.tournament.ui.noopponent

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.TournamentNoOpponentArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.TournamentMatchScoresUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class TournamentNoOpponentViewModel(
  val destination: NavigationDestination,
  private val navigator: EloNavigation,
  private val actorManager: ActorManager,
  private val tournamentRepository: TournamentRepository,
  private val tournamentMatchScores: TournamentMatchScoresUseCase,
) : Bloc<TournamentNoOpponentViewModel.State, TournamentNoOpponentViewModel.Event>(
  initialState = State.Loading
), ScreenViewModel {
  /**
   * Resolved during construction, so missing or wrongly typed args throw IllegalArgumentException
   * before the view model is usable. It sits above init because Kotlin runs property initializers
   * and init blocks in declaration order.
   */
  private val args: TournamentNoOpponentArgs = run {
    val rawArgs = requireNotNull(destination.args) { "no args provided" }
    requireNotNull(rawArgs as? TournamentNoOpponentArgs) {
      "unable to cast args to ${TournamentNoOpponentArgs::class.java.simpleName}"
    }
  }

  init {
    start()
  }

  sealed class State {
    object Loading : State()
    data class Loaded(
      val actor: User,
      val tournament: Tournament,
      val scores: TournamentMatchScores.Regular
    ) : State()
  }

  sealed class Event {
    data class Loaded(
      val actor: User,
      val tournament: Tournament,
      val scores: TournamentMatchScores.Regular
    ) : Event()
  }

  override fun onStart() {
    coroutineScope.launch {

      val actor = actorManager.actorUser()
      // A null tournament means there is nothing to show, so the screen goes back. return@launch
      // ends only this coroutine, so no event is added.
      val tournament = tournamentRepository.getTournament(args.tournamentId) ?: run {
        navigator.goBack(destination)
        return@launch
      }
      // Scores are computed for the actor alone. Any result other
      // than Regular also goes back, since State.Loaded only holds Regular scores.
      val scores = tournamentMatchScores.invoke(
        actorUserId = actor.userId,
        tournament = tournament,
        players = listOf(Player(index = 0, type = PlayerType.User, userId = actor.userId)),
        scoringTrigger = args.trigger,
      ) as? TournamentMatchScores.Regular ?: run {
        navigator.goBack(destination)
        return@launch
      }
      // Reached only when the tournament exists and the scores are Regular.
      add(
        Event.Loaded(
          tournament = tournament,
          actor = actor,
          scores = scores
        )
      )
    }
  }

  /**
   * Each Event.Loaded yields exactly one State.Loaded carrying the same three values. The else
   * branch cannot match while Loaded is the only Event subclass.
   */
  override fun mapEventToState(event: Event): Flow<State> = when (event) {
    is Event.Loaded -> flow {
      emit(
        State.Loaded(
          scores = event.scores,
          actor = event.actor,
          tournament = event.tournament
        )
      )
    }
    else -> emptyFlow()
  }
}
