/*
 * Builds the screen for sharing a tournament with other users and keeps it in sync with user
 * actions. Starting at construction, onStart loads the actor, the tournament with its game
 * package, an invitation link, the friends and recents groups, user infos and per-game scorings.
 * It then splits the candidates into three disjoint name-sorted lists and publishes them as
 * Loaded. SearchTextChanged runs a delayed user search under the SearchJob key. Invite posts the
 * invitation URL into a direct chat. Both events are ignored until the state is Loaded.
 */
package com.obledex.app.feature.tournament.ui.share

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.directChatId
import com.obledex.app.core.business.friends.ExtendedUser
import com.obledex.app.core.business.friends.LoadUserInfosUseCase
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.friendsGroup
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.group.recentsGroup
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.relativeScorings
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.ShareTournamentArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.coroutines.Jobs
import com.obledex.app.core.domain.usecases.SendMessageUseCase
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentUseCase

import java.util.Date
import java.util.Locale

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * ViewModel du partage d'un tournoi : charge le tournoi et son lien d'invitation,
 * construit les listes de partenaires de jeu, d'amis et d'adversaires récents (à partir de
 * [friendsGroup]/[recentsGroup]), les trie par nom et les expose dans le template ;
 * gère la recherche d'utilisateurs ([jobs]) et envoie l'invitation au tournoi dans une conversation.
 */
class ShareTournamentViewModel(
    destination: NavigationDestination,
    private val loadUserInfos: LoadUserInfosUseCase,
    private val groupManager: GroupManager,
    private val actorManager: ActorManager,
    private val loadTournamentUseCase: LoadTournamentUseCase,
    private val searchUsersUseCase: SearchUsersUseCase,
    private val scoringManager: ScoringManager,
    private val invitation: Invitation,
    private val sendMessage: SendMessageUseCase,
): Bloc<ShareTournamentViewModel.State, ShareTournamentViewModel.Event>(State.Loading), ScreenViewModel {

    /**
     * A missing argument and an argument of the wrong type each throw IllegalArgumentException
     * from the constructor, with different messages, so the view model never exists without a
     * tournamentId.
     */
    private val args: ShareTournamentArgs = (destination.args
        ?: throw IllegalArgumentException("no args provided")
        ) as? ShareTournamentArgs
        ?: throw IllegalArgumentException("unable to cast args to ${ShareTournamentArgs::class.java.simpleName}")

    /**
     * Search work is launched through this holder under the single SearchJob key rather than
     * directly on coroutineScope.
     */
    private val jobs = Jobs<JobName>(coroutineScope)

    // ==================================================================================
    //  MODELS — états observables par le template + jobs
    // ==================================================================================

    sealed class State {
        // Initial state given to Bloc; it also stays the state when onStart returns early.
        object Loading : State() // ... EN COURS

        /**
         * CHARGE
         * @property actor utilisateur
         * @property gamePackage jeu du tournoi
         * @property gamePartners joueurs ayant déjà joué avec lui dessus
         * @property friends listes des amis n'ayant pas joué dessus
         * @property recents anciens adversaires n'ayant déjà pas joué ou n'étant pas ami
         * @property searching vrai quand une recherche d'utilisateur est en cours
         * @property searchResults liste des utilisateurs trouvés par la recherche
         * @property invitationLink liens d'invitation du tournoi
         */
        data class Loaded(
            val actor: User,
            val gamePackage: GamePackage,
            val gamePartners: List<ExtendedUser>,
            val friends: List<ExtendedUser>,
            val recents: List<ExtendedUser>,
            val searching: Boolean = false,
            val searchResults: List<ExtendedUser> = emptyList(),
            val invitationLink: InvitationLink
        ): State()
    }

    sealed class Event {
        data class SearchTextChanged(val searchText: String): Event()
        data class Invite(val userId: String): Event()
        /**
         * Wraps a suspending state transformer; mapUpdateStateEvent is how Bloc builds it, and
         * mapEventToState sends it to its else branch, which emits nothing.
         */
        data class UpdateState(override val callback: suspend (State) -> State?): Event(), UpdateStateEvent<State>
    }

    private enum class JobName {
        SearchJob
    }

    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event
        = Event.UpdateState(callback)

    // ==================================================================================
    //  INIT
    // ==================================================================================

    init {
        // Property initializers and init blocks run in declaration order, so args and jobs are
        // already set when start() runs here.
        start()
    }

    // ==================================================================================
    //  BEHAVIORS
    // ==================================================================================

    override fun onStart() {
        coroutineScope.launch {
            val actor = actorManager.actorUser()
            // An unknown tournament returns without any update, leaving the screen in Loading.
            val pair = loadTournamentUseCase.invoke(args.tournamentId) ?: return@launch
            val (tournament, gamePackage) = pair
            // The device language code, e.g. "fr", selects the localization; a null localization
            // gives a null promotion.
            val language = Locale.getDefault().language
            val l11n = tournament.localization(language)
            // A null link also ends loading early and keeps the state Loading.
            val invitationLink = invitation.createTournamentInvitationLink(
                tournamentId = tournament.tournamentId,
                startDate = Date(tournament.startDate.epochMillis),
                endDate = Date(tournament.endDate.epochMillis),
                gameId = tournament.gameId,
                promotion = l11n?.promotion
            ) ?: return@launch
            val groups = groupManager.groups().values
            val friendsIds: List<String> =
                groups.friendsGroup(actor.userId)?.memberUserIds ?: emptyList()
            val recentUsersIds: List<String> =
                groups.recentsGroup(actor.userId)?.memberUserIds ?: emptyList()
            // Union with the actor removed; friends [a, b] and recents [b, c, actor] give {a, b,
            // c}.
            val usersIds = (friendsIds.toSet() + recentUsersIds - actor.userId)
            val usersInfos = loadUserInfos(actor.userId, usersIds)
            val relativeScorings = scoringManager.relativeScorings(
                actorUserId = actor.userId,
                userIds = usersIds,
                gameId = tournament.gameId,
            )
            // A game partner is any of these users with at least one recorded result against the
            // actor in this tournament's game.
            val gamePartnersIds =
                relativeScorings.filter { it.value.statistic.total > 0 }.keys
            val gamePartners = gamePartnersIds.mapNotNull { usersInfos[it] }.sortedBy { it.username }
            // Example: scorings give a a total of 3 and b and c 0; friends [a, b] and recents [b,
            // c] yield partners [a], friends [b] and recents [c]. Ids without loaded infos are
            // dropped by mapNotNull.
            val friends = friendsIds.filter { it !in gamePartnersIds }
                .mapNotNull { usersInfos[it] }.sortedBy { it.username }
            val recentsOpponents = recentUsersIds.filter { it !in gamePartnersIds && it !in friendsIds }
                .mapNotNull { usersInfos[it] }.sortedBy { it.username }
            // searching and searchResults take their defaults here: false and an empty list.
            updateState {
                State.Loaded(
                    actor,
                    gamePackage,
                    gamePartners,
                    friends,
                    recentsOpponents,
                    invitationLink = invitationLink
                )
            }
        }
    }

    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.SearchTextChanged -> flow {
            // Before loading completes the flow ends without emitting, so the text change is lost.
            val state = (currentState as? State.Loaded) ?: return@flow
            // Shows the searching indicator at once, before the delayed search starts.
            emit(state.copy(searching = true))
            jobs.launch(JobName.SearchJob) {
                // Waits 150 ms before querying.
                delay(150.milliseconds) // délai avant la recherche
                val candidates = searchUsersUseCase.invoke(
                    actorUserId = state.actor.userId,
                    searchTerm = event.searchText
                )
                // Candidates are resolved to ExtendedUser, and any without loaded infos are left
                // out of the results.
                val usersInfos = loadUserInfos(state.actor.userId, candidates)
                val searchResults = candidates.mapNotNull { usersInfos[it.userId] }
                // Copies the state handed to the lambda rather than the captured state, so changes
                // made during the search are kept while the indicator is cleared.
                updateStateOf<State.Loaded> {
                    it.copy(searching = false, searchResults = searchResults)
                }
            }
        }
        is Event.Invite -> flow {
            // Same guard as search: invitations are only possible once Loaded.
            val state = (currentState as? State.Loaded) ?: return@flow
            // The send runs on coroutineScope rather than inside the flow, so the flow completes
            // without emitting and the state is unchanged.
            coroutineScope.launch {
                sendMessage(
                    chatId = directChatId(state.actor.userId, event.userId),
                    message = "",
                    payload = ChatMessagePayload.Text(
                        ChatMessagePayload.UrlAttachment(
                            url = state.invitationLink.url
                        )
                    )
                )
            }
        }
        else -> emptyFlow()
    }

}
