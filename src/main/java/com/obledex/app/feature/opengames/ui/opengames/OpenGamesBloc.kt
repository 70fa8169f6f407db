/*
 * Drives the open-games screen: it starts in Loading, and once started it combines the live active
 * matches, the actor's active match offers and the voice chats into one stream. Each emission is
 * turned into a sectioned list, or an empty state, plus an optional vacation banner, and published
 * as Loaded. The navigation args can narrow the list to one user, group or game. ShowGame taps
 * open a bottom-sheet destination through the application navigator, and BackClicked navigates
 * back; neither emits a new state.
 */
package com.obledex.app.feature.opengames.ui.opengames

import android.content.Context
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.utils.int
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.game.activeMatchOffers
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.avatarUrl
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageSelector
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.getGroup
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.list.model.ItemList
import com.obledex.app.core.components.list.model.ItemSection
import com.obledex.app.core.components.list.model.ItemSize
import com.obledex.app.core.components.list.model.ListSection
import com.obledex.app.core.components.list.model.SectionItemList
import com.obledex.app.core.components.list.model.itemList
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.OpenGamesArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.drawable.UrlImage
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.models.list.ListDivider
import com.obledex.app.core.models.list.ListHeader
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.core.mvi.CommonAction
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.opengames.R
import com.obledex.app.feature.opengames.model.OpenGameItem
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.usecase.VoiceChatUseCases
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.Locale

/**
 * The bloc starts in OpenGamesState.Loading and stays there until the first combined emission in
 * listen reaches updateState.
 */
class OpenGamesBloc(
    private val destination: NavigationDestination,
    application: EloApplication,
    voiceChatUseCases: VoiceChatUseCases,
    achievementManager: AchievementManager,
    context: Context
) : AnyBloc<OpenGamesState>(OpenGamesState.Loading), KoinComponent, ScreenViewModel {

    private val application: EloApplication
    private val logger = EloLogger()

    /**
     * Null when the destination carries other args; then the filter in onActiveMatches keeps every
     * match.
     */
    private val args = destination.args as? OpenGamesArgs
    private val voiceChatUseCases: VoiceChatUseCases
    private val achievementManager: AchievementManager
    private val context: Context
    private val preferences = context.getSharedPreferences("elo-onboarding", Context.MODE_PRIVATE)
    /**
     * Persisted banner stage: 0, 1 and 2 pick one of the three vacation banners in listen, and any
     * other value hides the banner. Only the banner buttons write it.
     */
    private var actorInactiveDialogDisplayed by preferences.int("actor_inactive_dialog_displayed_flags")

    /**
     * The properties above are assigned before start() runs, so any work that start triggers sees
     * them set.
     */
    init {
        this.application = application
        this.voiceChatUseCases = voiceChatUseCases
        this.achievementManager = achievementManager
        this.context = context
        start()
    }

    override fun onStart() {
        logger.debug { "onStart" }
        coroutineScope.listen()
    }

    /**
     * Only ShowGame and BackClicked are handled; every other event maps to an empty flow, so the
     * state stays unchanged.
     */
    override fun CoroutineScope.mapEventToState(event: Any): Flow<OpenGamesState> {
        return when (event) {
            is OpenGamesEvent.ShowGame -> {
                flow {
                    // Taps that arrive before the first Loaded state are dropped without emitting
                    // anything.
                    val loadedState = currentState as? OpenGamesState.Loaded ?: return@flow
                    // No opponent is passed when it is the actor's turn. Otherwise the first
                    // listed player who is an active Player, not the actor, and of type Random or
                    // User is passed.
                    val opponent = if (event.item.match.isActive(loadedState.actorUser.userId)) null else event.item.players.firstOrNull {
                        val player = it.player as? Player
                        player != null && player.active && it.player.userId != loadedState.actorUser.userId && (it.player.type == PlayerType.Random || it.player.type == PlayerType.User)
                    }
                    // Navigation is launched in the application's scope, so this flow completes
                    // without emitting.
                    showMatch(application.coroutineScope, event.item.match.matchKey, opponent, event.item.match is MatchOffer)
                }
            }

            is CommonAction.BackClicked -> flow<OpenGamesState> {
                application.navigator.goBack()
            }

            else -> emptyFlow()
        }
    }

    private fun showMatch(applicationScope: ApplicationScope, matchKey: MatchKey, player: OpenGameItem.PlayerData?, isOffer: Boolean) {
        applicationScope.launch {
            // An offer opens the opponent sheet with the player's userId; any other match opens
            // the offer sheet with the player's matchmaking type. Either argument is null when no
            // player was chosen.
            val destination = if (isOffer) OpponentBottomSheetDialogDestination(matchKey, player?.player?.userId)
            else OfferBottomSheetDialogDestination(matchKey, player?.asPlayer()?.matchMakingType)
            application.navigator.navigate(destination, false)
        }
    }

    /**
     * The actor, the vacation title and the catalogue size are read once before collecting. Later
     * changes to them reach the state only when listen runs again.
     */
    private fun CoroutineScope.listen(): Job = launch {
        logger.debug { "listen" }
        val actorUser = application.actorManager.actorUser()
        val asFlow = application.matchOfferManager.activeMatchOffers(actorUser.userId)
        val voiceChats = voiceChatUseCases.observeVoiceChats()
        val vacationTitle = achievementManager.titleOf("elo_vacation")
        val totalGamesCount = application.gamePackageManager.catalogue(Locale.getDefault()).size
        combine(application.matchManager.activeMatches, asFlow, voiceChats) { offers, mine, ongoing -> Triple(offers, mine, ongoing) }.collect {
            val (activeMatches, activeMatchOffers, voiceChats) = it
            // Matches and offers are merged into one list of MatchInput, so both go through the
            // same filtering and sectioning.
            val (loadedState, userMap) = onActiveMatches(actorUser.userId, activeMatches + activeMatchOffers, voiceChats)
            val showVacationMode = actorUser.status == UserStatus.Vacation
            updateState { OpenGamesState.Loaded(
                actorUser = actorUser,
                state = loadedState,
                showVacationMode = showVacationMode,
                vacationTitle = vacationTitle,
                vacationInfo = when (actorInactiveDialogDisplayed) {
                    // First stage: the placeholders are filled with the catalogue size and with
                    // the counts of non-AI and AI users among all fetched players, before any args
                    // filter. For example, 40 games and 5 users of whom 2 are game AIs give 40, 3
                    // and 2. Its button advances the stored stage to 1, which is read on the next
                    // combined emission.
                    0 -> VacationInfo(
                        headline = context.getString(R.string.opengames_vacation_info_headline_first),
                        text = context.getString(R.string.opengames_vacation_info_text_first).replace("[SIZE]", "$totalGamesCount").replace("[USERS]", "${userMap.count { !it.value.isGameAi }}").replace("[AIS]", "${userMap.count { it.value.isGameAi }}"),
                        buttonText = context.getString(R.string.opengames_vacation_info_in_list),
                        onButtonClicked = {
                            actorInactiveDialogDisplayed = 1
                        })

                    // Second stage: the main button goes back and asks the application to open the
                    // Profile bottom-sheet tab. The second button advances the stage to 2.
                    1 -> VacationInfo(
                        headline = context.getString(R.string.opengames_vacation_info_headline_second),
                        text = context.getString(R.string.opengames_vacation_info_text_second),
                        buttonText = context.getString(R.string.opengames_vacation_info_go_to_profile),
                        onButtonClicked = {
                            sendEvent(CommonAction.BackClicked)
                            sendEventTo(application, ApplicationBlocContract.Event.OpenMainBottomSheetTab(MainBottomSheetTab.Profile))
                        },
                        secondButtonText = context.getString(R.string.opengames_vacation_info_in_list),
                        onSecondButtonClicked = {
                            actorInactiveDialogDisplayed = 2
                        }
                    )

                    // Third stage: no button changes the stored value, so this banner keeps
                    // showing whenever the state is rebuilt.
                    2 -> VacationInfo(
                        headline = context.getString(R.string.opengames_vacation_info_headline_third),
                        text = context.getString(R.string.opengames_vacation_info_text_third),
                        buttonText = context.getString(R.string.opengames_vacation_info_go_to_play),
                        onButtonClicked = {
                            sendEvent(CommonAction.BackClicked)
                            sendEventTo(application, ApplicationBlocContract.Event.OpenMainTab(MainBottomSheetTab.Play))
                        }
                    )

                    else -> null
                }
            ) }
        }
    }

    private suspend fun onActiveMatches(actorUserId: String, matches: List<MatchInput>, voiceChats: Map<String, VoiceChat>): Pair<ItemList, Map<String, User>> {
        logger.debug { "onActiveMatches: ${matches.count()}" }
        // Each game is requested once. For example, three matches across two games produce two
        // selectors.
        val packages = matches.distinctBy { it.gameId }.map { GamePackageSelector(it.gameId) }
        val packagesMap = application.gamePackageManager.gamePackages(packages).map { it.id to it }.toMap()
        // Matches whose package is not returned are dropped here and never appear in the list.
        val matchPackages = matches.mapNotNull { input -> packagesMap[input.gameId]?.let { input to it } }
        // Player ids are deduplicated across all matches, so one batch call fetches every needed
        // user.
        val playerUserIds = matchPackages.map { it.first.playerUserIds }.flatten().toSet()
        val groupsMap = application.groupManager.listGroups(GroupType.Private).toMap { it.groupId }
        // User batch fetch
        val usersMap = application.userManager.usersByUserId(playerUserIds).toMap { it.userId }
        // A ForUser arg that points at the actor is ignored, so the actor's own profile shows all
        // their games.
        val userId = (args as? OpenGamesArgs.ForUser)?.userId?.takeIf { it != actorUserId }
        val groupKey = (args as? OpenGamesArgs.ForGroup)?.groupKey
        val group = groupKey?.let { application.groupManager.getGroup(it) }
        // Only one filter applies, in this order: user, then group, then game. Without args, every
        // match is kept.
        val items = matchPackages.filter {
            when {
                userId != null -> it.first.players.any { player -> player.userId == userId }
                groupKey != null -> it.first.groupKey == groupKey
                args is OpenGamesArgs.ForGame -> it.first.gameId == args.gameId
                else -> true
            }
        }.map {
            // Only a Match supplies participant ids for the voice-chat fallback; for offers the
            // value is null.
            val matchUserIds = (it.first as? Match)?.playerUserIds?.toSet()
            // Fall back to a match voice chat with the same participants
            openGameItem(actorUserId, it.first, it.second, usersMap, groupsMap, voiceChats[it.first.matchId]?.takeIf { it.context == VoiceChat.Context.Match || it.context == VoiceChat.Context.MatchOffer } ?: voiceChats.values.find { it.context == VoiceChat.Context.Match && it.userIds == matchUserIds })
        }
        // The user is fetched only when the user filter is set, for the empty-state subline.
        val user = userId?.let { application.userManager.userByUserId(it) }
        if (items.isEmpty()) return EmptyState(
            image = UrlImage(uri = EloEmptyStateUris.opengames),
            headline = context.getString(R.string.user_profile_opengames_empty_state_headline),
            subline = when {
                // The subline prefers the group, then the user, then the actor's own wording. A
                // group without a name shows "<>".
                group != null -> context.getString(R.string.user_profile_opengames_empty_state_subline_group, group.name ?: "<>")
                user != null -> context.getString(R.string.user_profile_opengames_empty_state_subline, user.username)
                else -> context.getString(R.string.user_profile_opengames_empty_state_subline_self)
            },
            height = -2,
            space = get<Spacings>().dip.xl
        ).itemList to usersMap
        return buildList(actorUserId, items) to usersMap
    }

    /**
     * Every item lands in exactly one section. Vacation items go to on_vacation; other
     * non-invitations are split by whose turn it is; invitations are split by whether the actor
     * created them. Each section is sorted by ascending round.
     */
    private fun buildList(actorUserId: String, items: List<OpenGameItem>): SectionItemList {
        val sections = mutableListOf<ItemSection>()
        // The header subline says the actor is to move if that is true in at least one shown item,
        // vacation and invitation items included.
        val active = items.any { it.isActorActive }
        sections += ItemSection(
            "header",
            null,
            ListHeader(
                key = "no_ongoing_matches".itemKey,
                headline = context.resources.getQuantityString(R.plurals.user_profile_opengames_header_headline, items.size, items.size),
                subline = context.resources.getString(
                    when (active) {
                        true -> R.string.opengames_header_subline_actor_active
                        false -> R.string.opengames_header_subline_actor_not_active
                    }
                )
            )
        )
        sections += ListSection<OpenGameItem>(
            "your_turn",
            ItemSize.BIG,
            items = items.asSequence().filter { it.isOnVacation.not() && it.isInvitation.not() && it.isActorActive }.toList(),
            divider = ListDivider(key = "your_turn".itemKey, headline = context.getString(R.string.open_game_section_headline_user_active)),
            comparator = compareBy<OpenGameItem> { it.round }
        )
        sections += ListSection<OpenGameItem>(
            "opponent_turn",
            ItemSize.BIG,
            items = items.asSequence().filter { it.isOnVacation.not() && it.isInvitation.not() && it.isActorActive.not() }.toList(),
            divider = ListDivider(key = "opponents_turn".itemKey, headline = context.getString(R.string.open_game_section_headline_opponent_active)),
            comparator = compareBy<OpenGameItem> { it.round }
        )
        sections += ListSection<OpenGameItem>(
            "actor_invitations",
            ItemSize.BIG,
            items = items.asSequence().filter { it.isOnVacation.not() && it.isInvitation && it.match.creatorId == actorUserId }.toList(),
            divider = ListDivider(key = "actor_invitations".itemKey, headline = context.getString(R.string.open_game_section_headline_actor_invitations)),
            comparator = compareBy<OpenGameItem> { it.round }
        )
        sections += ListSection<OpenGameItem>(
            "other_invitations",
            ItemSize.BIG,
            items = items.asSequence().filter { it.isOnVacation.not() && it.isInvitation && it.match.creatorId != actorUserId }.toList(),
            divider = ListDivider(key = "other_invitations".itemKey, headline = context.getString(R.string.open_game_section_headline_other_invitations)),
            comparator = compareBy<OpenGameItem> { it.round }
        )
        // isOnVacation requires that it is not the actor's turn, so these items would otherwise
        // have gone to opponent_turn.
        sections += ListSection<OpenGameItem>(
            "on_vacation",
            ItemSize.BIG,
            items = items.asSequence().filter { it.isOnVacation }.toList(),
            divider = ListDivider(key = "on_vacation".itemKey, headline = context.getString(R.string.open_game_section_headline_on_vacation)),
            comparator = compareBy<OpenGameItem> { it.round }
        )
        return SectionItemList(sections = sections)
    }

    private fun openGameItem(actorUserId: String, match: MatchInput, pack: GamePackage, usersMap: Map<String, User>, groupsMap: Map<String, Group>, voiceChat: VoiceChat?): OpenGameItem {
        // The actor is left out of the player list, and the others are ordered by their display
        // name.
        val players = match.players.filter { it.userId != actorUserId }.map {
            OpenGameItem.PlayerData(it, playerName(actorUserId, it, usersMap[it.userId]))
        }.sortedBy { it.name }
        // The representative player is the first active Player with a user id who is not the
        // actor. If there is none, it is the first other player by name; if there are no other
        // players, it is the match's first entry.
        val player = match.players.firstOrNull { it.userId != null && it.userId != actorUserId && it is Player && it.active } ?: players.firstOrNull { it.player.userId != actorUserId }?.player ?: match.players.first()
        val isActorActive = match.isActive(actorUserId)
        // isInvitation is true for offers and for any match with a Wildcard seat still open.
        return OpenGameItem(
            match = match,
            gamePackage = pack,
            player = player as? Player,
            isActorActive = isActorActive,
            isInvitation = match is MatchOffer || match.players.any { it.type == PlayerType.Wildcard },
            isOnVacation = isActorActive.not() && (player as? Player)?.active == true && usersMap[player.userId]?.status == UserStatus.Vacation,
            avatarUrl = player.avatarUrl(usersMap[player.userId]),
            round = match.round,
            players = players.sortedWith(compareBy<OpenGameItem.PlayerData>({ it.player != player }, { it.player.type }, { it.name })),
            group = match.groupId?.let(groupsMap::get),
            voiceChat = voiceChat
        )
    }

    /**
     * Display names are chosen by seat type. User seats fall back to the unknown name when the
     * user was not fetched. Random seats show different text depending on whether the seat is an
     * active Player.
     */
    private fun playerName(actorUserId: String, player: PlayerInput, user: User?) = when (player.type) {
        PlayerType.Wildcard -> context.getString(R.string.default_username_unknown)
        PlayerType.AI -> context.getString(R.string.default_ai_username)
        PlayerType.User -> when (player.userId) {
            actorUserId -> context.getString(R.string.default_username_you)
            else -> user?.username ?: context.getString(R.string.default_username_unknown)
        }

        PlayerType.Random -> when ((player as? Player)?.active == true) {
            true -> context.getString(R.string.open_game_random_opponent_active)
            false -> context.getString(R.string.open_game_random_opponent)
        }
    }

    companion object {
        const val TUTORIAL_TURNBASED = 1
        const val TUTORIAL_RANDOM = 2
    }
}
