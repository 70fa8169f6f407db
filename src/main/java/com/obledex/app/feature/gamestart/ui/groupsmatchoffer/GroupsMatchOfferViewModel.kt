/*
 * Runs the screen where the user picks a group room to create a match offer in, or to open an
 * offer that is already active, for one game. On start it loads the current actor, the game
 * package for the argument's gameId and that package's rooms, then moves the state from Loading to
 * Loaded, or to Error if no package is found. Room events are acted on only in the Loaded state.
 * Creating or showing an offer stores the room in creatingMatchOffer, emits that state and
 * launches the use case in the view model's coroutine scope. On success the screen returns to its
 * host and opens the card stack; on failure the marker is cleared, and while it is set, further
 * create or click requests are ignored.
 */
package com.obledex.app.feature.gamestart.ui.groupsmatchoffer

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartResult
import com.obledex.app.core.components.navigator.GroupsMatchOfferArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.gamestart.domain.models.GameStartRoom
import com.obledex.app.feature.gamestart.domain.usecases.CreateMatchOfferUseCase
import com.obledex.app.feature.gamestart.domain.usecases.LoadGameStartRoomsUseCase
import com.obledex.app.feature.gamestart.domain.usecases.MatchOfferStartable
import com.obledex.app.feature.gamestart.domain.usecases.ShowMatchUseCase

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

class GroupsMatchOfferViewModel(
    private val destination: NavigationDestination,
    private val loadGameStartRooms: LoadGameStartRoomsUseCase,
    private val createMatchOffer: CreateMatchOfferUseCase,
    private val showMatch: ShowMatchUseCase,
    private val actorManager: ActorManager,
    private val gamePackageManager: GamePackageRepository,
    private val navigator: EloNavigation
) : Bloc<GroupsMatchOfferViewModel.State, GroupsMatchOfferViewModel.Event>(
    initialState = State.Loading
), ScreenViewModel {

    /**
     * Set once in init from the navigation destination and read by onStart and the create path for
     * gameId and contentLanguage.
     */
    private val args: GroupsMatchOfferArgs

    init {
        // Construction fails with IllegalArgumentException if the destination has no args, or if
        // they are of another type.
        val args = requireNotNull(this.destination.args) { "no args provided" }
        this.args = requireNotNull(args as? GroupsMatchOfferArgs) {
            "unable to cast args to ${GroupsMatchOfferArgs::class.java.simpleName}"
        }
        // args is assigned before start() is called, so anything start() runs can already read it.
        this.start()
    }

    override fun onStart() {
        // The actor, the package and the rooms are loaded one after another, because the rooms use
        // case needs both of the others.
        this.coroutineScope.launch {
            val actor = this@GroupsMatchOfferViewModel.actorManager.actorUser()
            val gp = this@GroupsMatchOfferViewModel.gamePackageManager.gamePackage(
                this@GroupsMatchOfferViewModel.args.gameId
            )
            // A gameId with no matching game package ends in Error, and the rooms are never
            // loaded.
            if (gp != null) {
                val rooms = this@GroupsMatchOfferViewModel.loadGameStartRooms(actor, gp)
                this@GroupsMatchOfferViewModel.updateState {
                    State.Loaded(
                        actor = actor,
                        gamePackage = gp,
                        rooms = rooms
                    )
                }
            } else {
                this@GroupsMatchOfferViewModel.updateState { State.Error }
            }
        }
    }

    /**
     * Each branch returns a cold flow that reads currentState when it is collected, not when the
     * event was created; any other event, UpdateState included, gets an empty flow here.
     */
    override fun mapEventToState(event: Event): Flow<State> {
        return when (event) {
            is Event.ShowMatchOffer -> flow {
                val currentState = this@GroupsMatchOfferViewModel.currentState as? State.Loaded
                if (currentState != null) {
                    this@GroupsMatchOfferViewModel.showMatchOffer(this, currentState, event.room)
                }
            }
            is Event.CreateMatchOffer -> flow {
                val currentState = this@GroupsMatchOfferViewModel.currentState as? State.Loaded
                // A CreateMatchOffer event is dropped while another offer is being created or
                // opened, so one press can't start two requests.
                if (currentState != null && currentState.creatingMatchOffer == null) {
                    this@GroupsMatchOfferViewModel.createMatchOffer(this, currentState, event.room)
                }
            }
            is Event.RoomClicked -> flow {
                val currentState = this@GroupsMatchOfferViewModel.currentState as? State.Loaded
                if (currentState != null) {
                    val startable = event.room.startable
                    // Only Success and ActiveMatchOffer rooms count as startable; every other
                    // startable value goes to the subscription branch.
                    if (startable is MatchOfferStartable.Success || startable is MatchOfferStartable.ActiveMatchOffer) {
                        // A busy screen ignores the click entirely, so it also doesn't open the
                        // subscription screen.
                        if (currentState.creatingMatchOffer != null) return@flow
                        when (startable) {
                            is MatchOfferStartable.Success -> {
                                this@GroupsMatchOfferViewModel.createMatchOffer(this, currentState, event.room)
                            }
                            is MatchOfferStartable.ActiveMatchOffer -> {
                                this@GroupsMatchOfferViewModel.showMatchOffer(this, currentState, event.room)
                            }
                            else -> {}
                        }
                    } else {
                        // Rooms that cannot be started lead to the subscription screen
                        this@GroupsMatchOfferViewModel.navigator.navigate(ScreenName.Subscription)
                    }
                }
            }
            else -> emptyFlow()
        }
    }

    /**
     * The busy state is emitted through the flow's collector, but the request itself runs in a
     * separate launch, so the flow finishes at once and the result is applied later through
     * navigation or updateStateOf.
     */
    private suspend fun createMatchOffer(
        collector: FlowCollector<State.Loaded>,
        currentState: State.Loaded,
        room: GameStartRoom
    ) {
        // Marks the room as busy before the network call, so the guards at 83, 92 and 142 see it.
        collector.emit(currentState.copy(creatingMatchOffer = room))
        // Both player counts come from the loaded game package, and a chat message is always
        // requested.
        this.coroutineScope.launch {
            val matchContext = this@GroupsMatchOfferViewModel.createMatchOffer.invoke(
                gameId = currentState.gamePackage.id,
                groupKey = room.group.key,
                minPlayerCount = currentState.gamePackage.minPlayerCount,
                maxPlayerCount = currentState.gamePackage.maxPlayerCount,
                contentLanguage = this@GroupsMatchOfferViewModel.args.contentLanguage,
                sendChatMessage = true
            )
            if (matchContext != null) {
                // If the destination has no result holder, the created match isn't passed back,
                // but navigation still goes ahead.
                this@GroupsMatchOfferViewModel.destination.result?.value = GameStartResult.MatchCreated(matchContext)
                // The screen first returns to its host and then opens the card stack on top of it.
                this@GroupsMatchOfferViewModel.navigator.goBack(this@GroupsMatchOfferViewModel.destination.host)
                this@GroupsMatchOfferViewModel.navigator.navigate(ScreenName.CardStack)
            } else {
                // A null match context clears the busy room, so the rooms can be clicked again; on
                // success the marker stays set while the screen is left.
                this@GroupsMatchOfferViewModel.updateStateOf<State.Loaded> { it.copy(creatingMatchOffer = null) }
            }
        }
    }

    private suspend fun showMatchOffer(
        collector: FlowCollector<State.Loaded>,
        currentState: State.Loaded,
        room: GameStartRoom
    ) {
        // Returns without emitting if the screen is busy, if the room has no active offer, or if
        // that offer is null.
        if (currentState.creatingMatchOffer != null) return
        val startable = room.startable as? MatchStartable.ActiveMatchOffer ?: return
        val matchOffer = startable.matchOffer ?: return
        collector.emit(currentState.copy(creatingMatchOffer = room))
        this.coroutineScope.launch {
            // Unlike the create path, a shown match is not written to the destination result
            // before navigating.
            val matchContext = this@GroupsMatchOfferViewModel.showMatch(matchOffer)
            if (matchContext != null) {
                this@GroupsMatchOfferViewModel.navigator.goBack(this@GroupsMatchOfferViewModel.destination.host)
                this@GroupsMatchOfferViewModel.navigator.navigate(ScreenName.CardStack)
            } else {
                this@GroupsMatchOfferViewModel.updateStateOf<State.Loaded> { it.copy(creatingMatchOffer = null) }
            }
        }
    }

    sealed class State {
        object Loading : State()
        object Error : State()

        /**
         * creatingMatchOffer holds the room whose request is in progress, and null means no
         * request is running.
         */
        data class Loaded(
            val actor: User,
            val gamePackage: GamePackage,
            val rooms: List<GameStartRoom>,
            val creatingMatchOffer: GameStartRoom? = null
        ) : State()
    }

    sealed class Event {
        data class RoomClicked(val room: GameStartRoom) : Event()
        data class CreateMatchOffer(val room: GameStartRoom) : Event()
        data class ShowMatchOffer(val room: GameStartRoom) : Event()
        /**
         * Wraps a state-transform callback as an event, and mapUpdateStateEvent below builds it
         * for the Bloc base class.
         */
        data class UpdateState(override val callback: suspend (State) -> State?) :
            Event(), UpdateStateEvent<State>
    }

    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event =
        Event.UpdateState(callback)
}
