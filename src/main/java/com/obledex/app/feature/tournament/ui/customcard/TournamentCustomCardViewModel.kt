/*
 * A card-stack view model that shows a tournament together with the actor's friends who take part
 * in it. On start it loads the tournament and its game package, then feeds a Loaded event back
 * through the bloc, and mapping that event emits the Loaded state. If loading yields null, the
 * card is consumed instead and the state stays Loading. GoToTournament takes this card out of the
 * stack and then opens the tournament screen.
 */
package com.obledex.app.feature.tournament.ui.customcard

import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.TournamentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.usecase.LoadTournamentUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class TournamentCustomCardViewModel(
    private val actorUser: User,
    private val tournamentId: String,
    private val loadTournament: LoadTournamentUseCase,
    private val groupManager: GroupManager,
    private val userManager: UserManager,
    private val cardStack: CardStack,
    private val navigator: EloNavigation,
    val consume: () -> Unit,
) : Bloc<TournamentCustomCardViewModel.State, TournamentCustomCardViewModel.Event>(
    State.Loading,
), CardModel {

    /**
     * The card can be removed only when onTopCardDown is true.
     */
    override fun isRemovable(onTopCardDown: Boolean) = onTopCardDown

    init { start() }

    sealed class State {
        object Loading : State()
        data class Loaded(
            val tournament: Tournament,
            val gamePackage: GamePackage,
            val friends: List<User>,
        ) : State()
    }

    sealed class Event {
        data class Loaded(
            val tournament: Tournament,
            val gamePackage: GamePackage,
            val friends: List<User>,
        ) : Event()

        object Consume : Event()
        object GoToTournament : Event()
    }

    override fun CoroutineScope.mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.Loaded -> flow { emit(State.Loaded(event.tournament, event.gamePackage, event.friends)) }
        // No state is emitted here, so the current state stays as it was.
        Event.Consume -> flow { consume() }
        Event.GoToTournament -> flow {
            // The card is removed from the stack before navigation.
            cardStack.removeCard(this@TournamentCustomCardViewModel)
            navigator.navigate(ScreenName.Tournament, TournamentArgs(tournamentId))
        }
        else -> emptyFlow()
    }

    override fun onStart() {
        coroutineScope.launch {
            val result = loadTournament(tournamentId)
            // With no tournament to show, the card is consumed right away and Loaded is never
            // reached.
            if (result == null) {
                consume()
                return@launch
            }
            val (tournament, gp) = result

            // Friends of the actor who take part in the tournament.
            val participantsSet = tournament.participantUserIds.toSet()
            // Checking membership against the set keeps each test constant-time, and the filter
            // keeps the order returned by friendUserIds.
            val friendIds = groupManager.friendUserIds(actorUser.userId)
                .filter { it in participantsSet }
            // Users with a custom avatar come before those with a default one.
            val friends = userManager.usersByUserId(friendIds)
                .sortedBy { if (DefaultAvatarUrls.isDefaultAvatarUrl(it.avatarURL)) 1 else 0 }
            // sortedBy is stable, so each avatar group keeps its relative order. For example, [A
            // default, B custom, C custom] becomes [B, C, A].
            add(Event.Loaded(tournament, gp, friends))
        }
    }
}
