/*
 * Drives the tournaments screen as a state reducer: each event passes through reduce, which
 * returns a new state, the same state or null, and may start navigation, loading or a preference
 * write. Loading resolves the current actor, then starts three collectors in the load job's scope:
 * the tournaments stream, actor premium changes and the jewel balance. Each collector writes into
 * the Loaded state through updateState. A puzzle dismissal records the puzzle id in hiding until
 * the hide write has finished.
 */
package com.obledex.app.feature.tournament.ui.tournaments.viewmodel

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.DailyPuzzleArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.OnboardingPuzzleArgs
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.tournament.domain.mappers.TournamentsMapper
import com.obledex.app.feature.tournament.domain.models.PuzzleTournament
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.Tournaments
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class TournamentsViewModel(
	private val actorManager: ActorManager,
	private val navigator: EloNavigation,
	private val observeAsset: ObserveAssetUseCase,
	private val loadTournamentsUseCase: TournamentsMapper,
	private val tournamentPreferences: TournamentPreferences,
) : AbstractStateReducerFlowViewModel<TournamentsViewModel.State, TournamentsViewModel.Event>(initialState = TournamentsViewModel.State.Loading), ScreenViewModel {
	private val logger = EloLogger()

	private enum class JobName { Load, Unlock }
	private val jobs = Jobs<JobName>(coroutineScope)

	private val notificationChannel = EventChannel<Event>()
	val notifications: Flow<Event> = notificationChannel.asSharedFlow()

	sealed class State {
		data object Loading : State()
		data object Error : State()
		// The hiding field holds the id of a puzzle whose dismissal is still being written. The
		// refreshing field is set by a refresh Load and cleared by the next tournaments emission.
		data class Loaded(
			val actor: User,
			val tournaments: Tournaments,
			val jewels: Int?,
			val refreshing: Boolean = false,
			val hiding: String? = null,
		) : State()
	}

	sealed class Event {
		data class Load(val refresh: Boolean = false) : Event()
		data class Unlock(val isClick: Boolean = true) : Event()
		data class UnlockFailed(val error: Throwable) : Event()
		data class TournamentClicked(val tournament: Tournament) : Event()
		data object Stop : Event()
		data class ActorUpdated(val actor: User) : Event()
		data class UpdateState(override val callback: suspend State.() -> State) : Event(), UpdateStateEvent<State>
		data class PuzzleClicked(val puzzle: Puzzle) : Event()
		data class DismissPuzzle(val puzzle: PuzzleTournament) : Event()
	}

	init {
		// Construction posts the first Load, so the screen starts in Loading and becomes Loaded
		// when the first tournaments value arrives.
		handleEvent(Event.Load())
	}

	private suspend fun actorUpdates() {
		// Consecutive users with the same premium flag count as equal, so only a premium change
		// produces an ActorUpdated event.
		actorManager.actorUser.filterNotNull()
			.distinctUntilChanged { old, new -> old.premium == new.premium }
			.collect { handleEvent(Event.ActorUpdated(it)) }
	}

	override fun reduce(
		state: State,
		event: Event
	): State? {
		when (event) {
			is Event.Load -> {
				load(event.refresh)
				// A plain Load while Loaded returns null. A refresh Load sets refreshing instead.
				// From Error the state goes back to Loading while fetching, and Loading stays as
				// it is.
				return when (state) {
					is State.Loaded -> if(event.refresh) state.copy(refreshing = true) else null
					is State.Error -> State.Loading
					else -> state
				}
			}
			is Event.ActorUpdated -> {
				if (state !is State.Loaded) return null
				// This is an identity check, so a separate but equal user object still produces a
				// copy.
				if (state.actor === event.actor) return null
				return state.copy(actor = event.actor)
			}

			is Event.TournamentClicked -> {
				navigator.navigate(ScreenName.Tournament, TournamentArgs(event.tournament.tournamentId))
				return null
			}

			is Event.PuzzleClicked -> {
				val puzzle = event.puzzle
				when (puzzle) {
					is OnboardingPuzzle -> navigator.navigate(ScreenName.OnboardingPuzzle, OnboardingPuzzleArgs(puzzle.puzzleId))
					is DailyPuzzle -> navigator.navigate(ScreenName.DailyPuzzle, DailyPuzzleArgs(puzzle.puzzleId))
					else -> { }
				}
				return null
			}

			is Event.DismissPuzzle -> {
				// A second dismissal is ignored while one is pending, so only one hide write runs
				// at a time.
				if (state !is State.Loaded || state.hiding != null) return null

				coroutineScope.launch {
					tournamentPreferences.hide(event.puzzle.puzzle.puzzleId)
					// This runs after hide returns and clears the pending id. It yields null if
					// the state is no longer Loaded.
					updateState { state -> (state as? State.Loaded)?.copy(hiding = null) }
				}
				return state.copy(hiding = event.puzzle.puzzle.puzzleId)
			}

			else -> { }
		}
		// Events without their own branch, such as Unlock or Stop, return the state unchanged.
		return state
	}

	private fun load(refresh: Boolean) {
		logger.info("load: refresh=$refresh")
		jobs.launch(JobName.Load) {
			runCatching {
				load(refresh, this)
			}.onFailure { e ->
				if (e !is CancellationException) {
					logger.error(e) { "unable to load tournaments" }
					updateState { State.Error }
				}
			}
		}
	}

	/**
	 * The collectors are launched in the given job scope and live as long as that job. This
	 * function returns as soon as they are started.
	 */
	private suspend fun load(refresh: Boolean, coroutineScope: CoroutineScope) {
		logger.debug { "load()" }

		val actor = actorManager.actorUser()

		loadTournamentsUseCase.stream(actor, refresh = refresh)
			.onEach { it ->
				updateState { state ->
					if (state is State.Loaded)
						// Later emissions keep the actor and jewels and replace only the
						// tournaments. The first emission builds Loaded with jewels null until the
						// asset flow supplies them.
						state.copy(tournaments = it, refreshing = false)
					else
						State.Loaded(
							actor = actor,
							tournaments = it,
							jewels = null,
						)
				}
			}
			.launchIn(coroutineScope)

		coroutineScope.launch { actorUpdates() }

		observeAsset(Asset.Jewel)
			.onEach {
				// A jewel value that arrives before the state is Loaded is dropped, and the next
				// emission fills it in.
				updateState { state ->
					(state as? State.Loaded)?.copy(jewels = it)
				}
			}
			.launchIn(coroutineScope)
	}

	override fun handleBack(): Boolean {
		// This delegates to the ScreenViewModel default rather than the reducer base class.
		return super<ScreenViewModel>.handleBack()
	}

	override fun saveState(): Any? {
		return super<ScreenViewModel>.saveState()
	}
}
