/*
 * Builds the open-games screen: on creation a collector combines the actor's active matches,
 * active match offers, voice chats and chats, and turns each emission into sections through
 * onActiveMatches. The first emission moves the state from Loading to Loaded; later ones replace
 * only the sections. onActiveMatches loads game packages, users and private groups, keeps the
 * matches allowed by the navigation args, and maps each one to an OpenGameItem through
 * openGameItem and playerName. A ShowGame event sets busy to the tapped match key and launches
 * showMatchCoroutine, which clears busy again when loading fails.
 */
package com.obledex.app.feature.opengames.ui.opengames

import android.content.Context
import com.obledex.app.core.android.utils.int
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.game.activeMatchOffers
import com.obledex.app.core.business.game.model.avatarUrl
import com.obledex.app.core.business.game.model.chatId
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageSelector
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.getGroup
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.OpenGamesArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.opengames.R
import com.obledex.app.feature.opengames.model.OpenGameItem
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.usecase.VoiceChatUseCases
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Takes every element matching filter out of the receiver in place and returns those elements in
 * their original order. For example, [1, 2, 3, 4] with an is-even filter leaves [1, 3] and returns
 * [2, 4].
 */
inline fun <T> MutableList<T>.removeToList(
    filter: (T) -> Boolean,
): List<T> {
    val filtered = mutableListOf<T>()

    val iterator =
        iterator()

    while (iterator.hasNext()) {
        val item =
            iterator.next()

        if (filter(item)) {
            filtered.add(item)
            // Removing through the iterator keeps the walk valid; removing from the list itself
            // inside this loop would fail with ConcurrentModificationException on standard JDK
            // lists.
            iterator.remove()
        }
    }

    return filtered
}

/**
 * Starts in OpenGamesState.Loading and reaches Loaded only when listen receives its first combined
 * emission.
 */
internal class OpenGamesViewModel(
    destination: NavigationDestination,
    application: EloApplication,
    private val voiceChatUseCases: VoiceChatUseCases,
    private val context: Context,
    private val challengeManager: ChallengeManager,
    private val chatManager: ChatManager,
) : AbstractStateReducerFlowViewModel<OpenGamesState, OpenGamesEvent>(
    OpenGamesState.Loading
), ScreenViewModel {
    internal val destination = destination
    internal val application = application
    internal val logger: Logger = EloLogger()
    /**
     * Null when the destination carries no OpenGamesArgs; then none of the user, group or game
     * filters in onActiveMatches apply.
     */
    internal val args = destination.args as? OpenGamesArgs

    private val preferences = context.getSharedPreferences("elo-onboarding", Context.MODE_PRIVATE)
    /**
     * Bit flags kept in the "elo-onboarding" preferences; showMatchCoroutine reads them to decide
     * whether the actor-inactive tutorial is still needed.
     */
    internal var actorInactiveDialogDisplayed by preferences.int("actor_inactive_dialog_displayed_flags")
        private set

    init {
        coroutineScope.listen()
    }

    /**
     * Returns null for every event except an accepted ShowGame, which returns a copy with busy
     * set.
     */
    override fun reduce(state: OpenGamesState, event: OpenGamesEvent): OpenGamesState? {
        return when (event) {
            is OpenGamesEvent.BackClicked -> {
                application.navigator.goBack()
                null
            }

            is OpenGamesEvent.ShowGame -> {
                // Taps are ignored while loading or while another match is already being opened,
                // so a double tap cannot start two loads.
                if (state !is OpenGamesState.Loaded) return null
                if (state.busy != null) return null
                val matchKey = event.item.match.matchKey
                // An opponent is chosen only when the actor is not active in the match: the first
                // player who is active, is not the actor, and is a real user or a random opponent.
                // AI or wildcard opponents, or no match at all, give null, and showMatchCoroutine
                // then skips the tutorial.
                val player = if (event.item.match.isActive(state.actorUser.userId)) null else {
                    event.item.players.firstOrNull { it.player.let { p -> p is Player && p.active && p.userId != state.actorUser.userId && (p.type == PlayerType.Random || p.type == PlayerType.User) } }
                }
                // The load runs on the application's scope, not on this view model's scope.
                application.coroutineScope.showMatch(
                    matchKey,
                    player,
                    event.item.match is MatchOffer,
                    event.item.unreadMessage != null
                )
                // Setting busy here makes the guard above reject further ShowGame events until it
                // is cleared.
                state.copy(busy = matchKey)
            }

            else -> null
        }
    }

    private fun ApplicationScope.showMatch(
        matchKey: MatchKey,
        player: OpenGameItem.PlayerData?,
        isMatchOffer: Boolean,
        isUnreadMessage: Boolean,
    ) {
        launch {
            showMatchCoroutine(isUnreadMessage, player, isMatchOffer, matchKey)
        }
    }

    private fun CoroutineScope.listen(): Job = launch {
        // These lookups run once, before collecting starts; they are not repeated for later
        // emissions.
        val actorUser = application.actorManager.actorUser()

        val offerMatches = application.matchOfferManager.activeMatchOffers(actorUser.userId)

        val voiceChats = voiceChatUseCases.observeVoiceChats()

        val catalogue = application.gamePackageManager.catalogue(Locale.getDefault())
        // Used as gamesCount, the number of packages in the catalogue for the current locale.
        val numberPlayablePieces = catalogue.size
        val userIdNPCs = application.userManager.getNPCs()
        // Null when no user is targeted or when the targeted user is the actor, so opening the
        // list for yourself shows every match.
        val forUserId = (args as? OpenGamesArgs.ForUser)?.userId?.takeIf { it != actorUser.userId }
        val forGroupKey = (args as? OpenGamesArgs.ForGroup)?.groupKey
        val group = forGroupKey?.let { application.groupManager.getGroup(it) }
        val user = forUserId?.let { application.userManager.userByUserId(it) }

        val chats = chatManager.streamChats().map { list -> list.toMap { it.chatId } }

        // combine emits only after each of the four flows has emitted once, then again whenever
        // any of them emits. Match offers are appended after active matches.
        combine(
            application.matchManager.activeMatches,
            offerMatches,
            voiceChats,
            chats
        ) { activeMatches, offerMatches, voiceChats, chats ->
            Triple(activeMatches + offerMatches.values, voiceChats, chats)
        }.collect { (matches, voiceChats, chats) ->
            val items = onActiveMatches(
                actorUser = actorUser,
                activeMatches = matches,
                voiceChats = voiceChats,
                chats = chats,
                npcs = userIdNPCs,
            )
            logger.info { "Processed ${items.size} active matches" }
            // Later emissions keep itemCount, user and group from the first Loaded state.
            // itemCount is the unfiltered match count: with 5 matches and a group filter keeping
            // 2, it still reads 5.
            updateState { state ->
                when (state) {
                    is OpenGamesState.Loaded -> state.copy(sections = items)
                    is OpenGamesState.Loading -> OpenGamesState.Loaded(
                        args = args,
                        actorUser = actorUser,
                        sections = items,
                        itemCount = matches.size,
                        gamesCount = numberPlayablePieces,
                        user = user,
                        group = group,
                    )
                }
            }
        }
    }

    /**
     * Maps each match key to the last message of that match's chat. A match is skipped when it has
     * no chatId, when its chat is missing from the map, or when the chat has no last message.
     */
    private fun unreadChats(
        activeMatches: List<MatchInput>,
        chats: Map<ChatId, Chat>,
    ): Map<MatchKey, ChatMessage> {
        return activeMatches.mapNotNull {
            val chatId = it.chatId ?: return@mapNotNull null
            val chat = chats[chatId] ?: return@mapNotNull null
            val lastMessage = chat.lastMessage ?: return@mapNotNull null
            it.matchKey to lastMessage
        }.toMap()
    }

    internal suspend fun onActiveMatches(
        actorUser: User,
        activeMatches: List<MatchInput>,
        voiceChats: Map<String, VoiceChat>,
        chats: Map<ChatId, Chat>,
        npcs: Map<String, NPC>,
    ): List<OpenGamesSection> {
        logger.debug { "onActiveMatches: ${activeMatches.size} active matches" }
        // One package request per distinct gameId. Matches whose game returns no package are
        // dropped further down.
        val gamePackages = application.gamePackageManager.gamePackages(
            activeMatches.distinctBy {
                it.gameId
            }.map {
                GamePackageSelector(it.gameId)
            }
        ).associateBy { it.id }
        // The result is the set of player ids of every match whose package was found; toSet
        // removes the repeats that arise when several matches share a game.
        val userIds = activeMatches.mapNotNull {
            gamePackages[it.gameId]
        }.flatMap { gamePackage ->
            activeMatches.filter { it.gameId == gamePackage.id }.flatMap { it.playerUserIds }
        }.toSet()
        val groups = application.groupManager.listGroups(GroupType.Private).toMap { it.groupId }
        val usersMap = application.userManager.usersByUserId(userIds).toMap { it.userId }
        val actorUserId = actorUser.userId
        val forUserId = (args as? OpenGamesArgs.ForUser)?.userId?.takeIf { it != actorUserId }
        val forGroupKey = (args as? OpenGamesArgs.ForGroup)?.groupKey
        val forGame = args as? OpenGamesArgs.ForGame
        val gameOfTheWeek = challengeManager.gameOfTheWeek()?.gameId
        val unreadChats = unreadChats(activeMatches, chats)
        // After filtering, only the first entry per matchKey is kept. An empty result returns
        // emptyList without calling buildOpenGamesList.
        return activeMatches.mapNotNull { match ->
            val gamePackage = gamePackages[match.gameId] ?: return@mapNotNull null
            // Only one filter applies, checked in order: user, then group, then game. Without
            // args, every match with a package is kept.
            when {
                forUserId != null -> {
                    if (match.players.any { it.userId == forUserId }) match to gamePackage else null
                }

                forGroupKey != null -> {
                    if (match.groupKey == forGroupKey) match to gamePackage else null
                }

                forGame != null -> {
                    if (match.gameId == forGame.gameId) match to gamePackage else null
                }
                else -> match to gamePackage
            }
        }.distinctBy { it.first.matchKey }.map { (match, gamePackage) ->
            val voiceChatUserIds = (match as? Match)?.playerUserIds?.toSet()
            // A voice chat keyed by the match id is used only if its context is Match or
            // MatchOffer. Otherwise, the first Match voice chat whose user ids equal this match's
            // player set is used.
            val voiceChat = voiceChats[match.matchId]?.takeIf {
                it.context == VoiceChat.Context.Match || it.context == VoiceChat.Context.MatchOffer
            } ?: voiceChats.values.find {
                it.context == VoiceChat.Context.Match && it.userIds == voiceChatUserIds
            }
            openGameItem(
                actorUser = actorUser,
                match = match,
                gamePackage = gamePackage,
                users = usersMap,
                groups = groups,
                npcs = npcs,
                voiceChat = voiceChat,
                gameOfTheWeek = gameOfTheWeek,
                unreadMessage = unreadChats[match.matchKey]
            )
        }.takeIf { it.isNotEmpty() }?.let { items ->
            buildOpenGamesList(
                actorUserId,
                items.toMutableList(),
            )
        } ?: emptyList()
    }

    private fun openGameItem(
        actorUser: User,
        match: MatchInput,
        gamePackage: GamePackage,
        users: Map<String, User>,
        groups: Map<String, Group>,
        npcs: Map<String, NPC>,
        voiceChat: VoiceChat?,
        gameOfTheWeek: String?,
        unreadMessage: ChatMessage?,
    ): OpenGameItem {
        val actorUserId = actorUser.userId
        val playerDataList = match.players.filter {
            it.userId != actorUserId
        }.map { player ->
            OpenGameItem.PlayerData(
                player = player,
                name = playerName(
                    actorUserId = actorUserId,
                    player = player,
                    user = users[player.userId],
                    npc = npcs[player.npcId],
                )
            )
        }
        // Sorted only over other players, because the actor is filtered out above.
        val playerDataListSorted = playerDataList.sortedBy { it.name }
        // Prefers the first active Player with a user id other than the actor's, then the first
        // other player by name. Only then does it take the match's first player, which may be the
        // actor; first() throws if the match has no players.
        val foremostPlayer = match.players.firstOrNull { it.userId != null && it.userId != actorUserId && (it as? Player)?.active == true }
            ?: playerDataListSorted.firstOrNull { it.player.userId != actorUserId }?.player
            ?: match.players.first()
        val user = users[foremostPlayer.userId]
        // A finished match counts as active, so it never gets the vacation flag below.
        val isActive = match.isActive(actorUserId) || match.finished
        // The vacation flag is set only when the match is inactive for the actor, the foremost
        // player is active, and that player's user has Vacation status.
        return OpenGameItem(
            match,
            gamePackage,
            foremostPlayer as? Player,
            user,
            isActive,
            match is MatchOffer || match.players.any { it.type == PlayerType.Wildcard },
            isActive.not() && (foremostPlayer as? Player)?.active == true && user?.status == UserStatus.Vacation,
            foremostPlayer.avatarUrl(users[foremostPlayer.userId], npcs[foremostPlayer.npcId]),
            user?.avatarDecorationAsset,
            match.round,
            playerDataListSorted.sortedWith(compareBy(
                { it.player === foremostPlayer },
                { (it.player as? Player)?.active == true },
                { it.name }
            )),
            match.groupId?.let { groups[it] },
            voiceChat,
            when {
                // Game of the week takes precedence over the bookmark badge when both apply.
                gameOfTheWeek == gamePackage.id -> OpenGameItem.Badge.GameOfTheWeek
                actorUser.isGameBookmarked(gamePackage.id) -> OpenGameItem.Badge.Bookmark
                else -> null
            },
            unreadMessage,
        )
    }

    private fun playerName(
        actorUserId: String,
        player: PlayerInput,
        user: User?,
        npc: NPC?
    ) : String {
        // Each PlayerType resolves to a localized string, with a fallback when the user or NPC
        // record is missing.
        return when (player.type) {
            PlayerType.User -> if (player.userId == actorUserId) {
                context.getString(com.obledex.app.ui.foundation.R.string.default_username_you)
            } else {
                user?.username ?: context.getString(com.obledex.app.ui.foundation.R.string.default_username_unknown)
            }
            PlayerType.Random -> {
                // A random slot gets a different label once a concrete opponent is active in it.
                if ((player as? Player)?.active == true) {
                    context.getString(R.string.open_game_random_opponent_active)
                } else {
                    context.getString(R.string.open_game_random_opponent)
                }
            }
            // AI players use the NPC's first name when the npcId resolves, otherwise a generic AI
            // name.
            PlayerType.AI -> npc?.firstName ?: context.getString(com.obledex.app.ui.foundation.R.string.default_ai_username)
            PlayerType.Wildcard ->
                context.getString(com.obledex.app.ui.foundation.R.string.default_username_unknown)
        }
    }

    /**
     * Kotlin requires this explicit super<ScreenViewModel> choice when more than one supertype
     * supplies this member.
     */
    override fun saveState(): Any? {
        return super<ScreenViewModel>.saveState()
    }

    override fun handleBack(): Boolean {
        return super<ScreenViewModel>.handleBack()
    }

    companion object {
        /**
         * Same values as the bits tested in showMatchCoroutine: 0x1 for real users, 0x2 for random
         * opponents.
         */
        const val TUTORIAL_TURNBASED = 0x1
        const val TUTORIAL_RANDOM = 0x2
    }
}
