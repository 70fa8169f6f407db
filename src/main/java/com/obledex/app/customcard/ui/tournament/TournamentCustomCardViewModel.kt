/*
 * Drives a tournament card in a card stack. On creation it loads the tournament and its game
 * package, keeps the actor's friends who take part, and passes them to the reducer as a Loaded
 * event. The state moves from Loading to Loaded once. Consume and GoToTournament return null
 * rather than a new state, and instead end the card or leave it for the tournament screen.
 */
package com.obledex.app.customcard.ui.tournament

import com.obledex.app.core.application.DefaultAvatarUrls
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
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentUseCase
import kotlinx.coroutines.launch

/**
 * Modèle d'une carte custom de tournoi. Charge le tournoi via le use case
 * partagé, puis les amis de l'utilisateur qui y participent.
 */
class TournamentCustomCardViewModel(
    private val actorUser: User,
    private val tournamentId: String,
    private val loadTournament: LoadTournamentUseCase,
    private val groupManager: GroupManager,
    private val userManager: UserManager,
    private val cardStack: CardStack,
    private val navigator: EloNavigation,
    val consume: () -> Unit
) : AbstractStateReducerFlowViewModel<TournamentCustomCardViewModel.State, TournamentCustomCardViewModel.Event>(
    TournamentCustomCardViewModel.State.Loading
), CardModel {
    sealed class Event {
        object Consume : Event()

        data class Loaded(
            val tournament: Tournament,
            val gamePackage: GamePackage,
            val friends: List<User>
        ) : Event()

        object GoToTournament : Event()
    }

    sealed class State {
        object Loading : State()

        data class Loaded(
            val tournament: Tournament,
            val gamePackage: GamePackage,
            val friends: List<User>
        ) : State()
    }

    override val screenName: ScreenName = ScreenName.TournamentCustomCard

    init {
        coroutineScope.launch {
            val loaded = loadTournament(tournamentId)
            // A null load result ends the card through consume without any Loaded event, so the
            // state stays Loading.
            if (loaded == null) {
                consume()
                return@launch
            }

            val (tournament, gamePackage) = loaded

            // A set makes each friend-id membership check cheap while filtering.
            val participantUserIdsSet = tournament.participantUserIds.toSet()
            // Users with a custom avatar come first
            val friends = groupManager.friendUserIds(actorUser.userId)
                .filter { it in participantUserIdsSet }
                .let { userManager.usersByUserId(it) }
                .sortedBy { if (DefaultAvatarUrls.isDefaultAvatarUrl(it.avatarURL)) 1 else 0 }

            // The result is routed through handleEvent so that the state change happens in reduce.
            handleEvent(Event.Loaded(tournament, gamePackage, friends))
        }
    }

    override fun reduce(state: State, event: Event): State? {
        return when (event) {
            is Event.Loaded -> State.Loaded(event.tournament, event.gamePackage, event.friends)
            is Event.Consume -> {
                consume()
                // No new state is produced; the card is expected to leave the stack through
                // consume.
                null
            }

            is Event.GoToTournament -> {
                coroutineScope.launch {
                    // The card is removed first, then navigation opens the tournament with the
                    // same tournamentId this card loaded.
                    cardStack.removeCard(this@TournamentCustomCardViewModel)
                    navigator.navigate(ScreenName.Tournament, TournamentArgs(tournamentId = tournamentId))
                }
                null
            }
        }
    }

    override fun isRemovable(onTopCardDown: Boolean): Boolean {
        // The card can be removed only when onTopCardDown is true.
        return onTopCardDown
    }
}
