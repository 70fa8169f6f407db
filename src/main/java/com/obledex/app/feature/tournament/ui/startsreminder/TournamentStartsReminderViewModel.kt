/*
 * Runs a reminder screen for one tournament. On creation it looks up the tournament by the id in
 * the navigation args, then looks up that tournament's game package. If both lookups succeed it
 * moves from Loading to Loaded with both values; if either returns null it goes back from this
 * destination instead. Navigation events go through reduce, which acts on the navigator without
 * producing a new state. handleBack sends the system back press down the same Close path.
 */
package com.obledex.app.feature.tournament.ui.startsreminder

import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.navigator.TournamentStartsReminderArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository

import kotlinx.coroutines.launch

class TournamentStartsReminderViewModel(
  private val destination: NavigationDestination,
  private val tournamentRepository: TournamentRepository,
  private val gamePackageManager: GamePackageRepository,
  private val navigator: EloNavigation,
) : AbstractStateReducerFlowViewModel<TournamentStartsReminderViewModel.State,
    TournamentStartsReminderViewModel.Event>(State.Loading), ScreenViewModel {

  /**
   * Args must be present and of type TournamentStartsReminderArgs. A null value fails
   * requireNotNull with IllegalArgumentException. A wrong type makes the safe cast yield null,
   * which the elvis turns into another IllegalArgumentException, so construction fails in both
   * cases.
   */
  private val args: TournamentStartsReminderArgs = requireNotNull(destination.args) { "no args provided" }.let {
    it as? TournamentStartsReminderArgs
  } ?: throw IllegalArgumentException("unable to cast args to ${TournamentStartsReminderArgs::class.java.simpleName}")

  sealed class State {
    object Loading : State()
    data class Loaded(
      val tournament: Tournament,
      val gamePackage: GamePackage,
    ) : State()
  }

  sealed class Event {
    object GotoTournament : Event()
    object Close : Event()
    data class UpdateState(
      override val callback: suspend State.() -> State,
    ) : Event(), UpdateStateEvent<State>
  }

  init {
    // Leave the screen when the tournament or its game package can't be found
    coroutineScope.launch {
      val result = tournamentRepository.getTournament(args.tournamentId)
      if (result == null) {
        navigator.goBack(destination)
        return@launch
      }
      val gp = gamePackageManager.gamePackage(result.gameId)
      if (gp == null) {
        navigator.goBack(destination)
        return@launch
      }
      updateState {
        State.Loaded(
          tournament = result,
          gamePackage = gp,
        )
      }
    }
  }

  override fun saveState(): Any? = super<ScreenViewModel>.saveState()

  override fun reduce(
    state: State,
    event: Event,
  ): State? {
    // Every branch ends by returning null, so reduce never hands back a replacement state here and
    // only triggers navigator calls.
    when (event) {
      is Event.GotoTournament -> {
        navigator.goBack(destination)
        navigator.navigate(ScreenName.Tournament, TournamentArgs(args.tournamentId))
      }
      is Event.Close -> {
        navigator.goBack(destination)
      }
      is Event.UpdateState -> {
        return null
      }
    }
    return null
  }

  override fun handleBack(): Boolean {
    handleEvent(Event.Close)
    // Returning true reports the back press as handled once Close has called goBack.
    return true
  }
}
