/*
 * Builds fake matches and match offers locally, without the server, and shows each as a game card
 * in the card stack. Every public entry point resolves a game package and, for most, the actor's
 * user id and friends, then assembles a Match or a MatchOffer context and passes it to
 * createAndShowCard. That method wraps the match context in a started DebugGameContext, adds the
 * card and navigates to the card stack from the application scope. Each entry point returns
 * quietly when the package, the user id or a needed friend is missing.
 */
package com.obledex.app.game.impl

import android.content.Context
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.MatchOfferPlayer
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.createAcknowledgement
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.friends
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.core.utils.tryDispose
import com.obledex.app.game.domain.models.GameCardModel
import com.obledex.app.game.domain.models.GameCardScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.component.get
import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.seconds
import java.io.InputStream
import java.util.Date
import java.util.HashSet

class DebugGameHelper : KoinComponent {
    private val settings: Settings = get()
    private val cardStack: CardStack = get()
    private val navigation: EloNavigation = get()
    private val application: EloApplication = get()
    private val applicationScope: ApplicationScope = get()
    private val gamePackageManager: GamePackageRepository = get()
    /**
     * Injected lazily, so the group and user managers are resolved only when showPlayerJoined or
     * showPlayerIntroduction first uses them.
     */
    private val groupManager: GroupManager by inject()
    private val userManager: UserManager by inject()
    private val context: Context = get()
    private val jsonUtils: JsonUtils = get()

    /**
     * Reads the asset on the IO dispatcher and closes the stream through use; the cast throws if
     * the deserialized value is not a Match.
     */
    private suspend fun loadDebugMatch(): Match {
        return withContext(Dispatchers.IO) {
            val stream: InputStream = context.assets.open("debug_match.json")
            val match = stream.use { jsonUtils.deserialize(it, typeOf<Match>()) } as Match
            match
        }
    }

    /**
     * Shows an offer holding only the actor, then adds each opponent one second apart, so the card
     * displays players joining over time.
     */
    suspend fun showMatchOffer(
        gameId: String,
        opponentUserIds: Collection<String> = listOf(),
        groupId: String? = null,
        creatorId: String? = null
    ) {
        val actorUser = application.actorManager.actorUser()
        val gamePackage = gamePackageManager.gamePackage(gameId) ?: return
        // A group id always marks the offer as private; without one the group type stays null.
        val groupType = if (groupId != null) GroupType.Private else null

        val matchOffer = MatchOffer(
            matchOfferId = "<dummy>",
            gameId = gameId,
            groupId = groupId,
            groupType = groupType,
            minPlayerCount = 2,
            maxPlayerCount = gamePackage.maxPlayerCount,
            creatorUserId = creatorId ?: actorUser.userId,
            createTime = Date(),
            expireTime = Date(),
            startTime = null,
            players = listOf(MatchOfferPlayer(userId = actorUser.userId, joinTime = Date())),
            closed = false
        )

        // Keeps the offer in a local MutableStateFlow, so every edit below replaces the whole
        // value and collectors see the new copy; error and loadstamp stay null.
        val matchContext = object : MatchOfferContext(matchOffer, gamePackage) {
            override val match = MutableStateFlow(matchOffer)
            override val error: StateFlow<Throwable?> = MutableStateFlow(null)
            override val loadstamp: StateFlow<Int?> = MutableStateFlow(null)

            // A debug offer has nothing to leave on the server.
            override suspend fun quitMatch(
                reason: RemoteMatchApi.QuitReason,
                nextMatchId: String?,
                description: String?
            ) {
            }

            override suspend fun updateMaxRounds(maxRounds: Int?) {
                match.value = match.value.copy(maxRounds = maxRounds)
            }

            // Drops any existing entry for the same user before appending, so re-adding a user
            // moves them to the end with a fresh join time instead of duplicating them.
            override suspend fun addPlayer(userId: String) {
                val currentMatch = match.value
                val newPlayer = MatchOfferPlayer(userId = userId, joinTime = Date())
                match.value = currentMatch.copy(players = currentMatch.players.filter { it.userId != userId } + newPlayer)
            }

            override suspend fun removePlayer(userId: String) {
                val currentMatch = match.value
                match.value = currentMatch.copy(players = currentMatch.players.filter { it.userId != userId })
            }

            // Turns the current offer players into a started round-one match, numbering them by
            // list order, so the first joined player gets index 0, and hands it to the game
            // context as the next match context.
            override suspend fun startMatch(gameContext: GameContext) {
                val currentMatch = match.value
                val newMatch = Match(
                    matchId = matchOfferId,
                    round = 1,
                    createTime = Date(),
                    started = true,
                    gameId = gameId,
                    gameVersion = gameVersion,
                    players = currentMatch.players.mapIndexed { i, player ->
                        Player(index = i, winner = false, userType = PlayerType.User, userId = player.userId)
                    },
                    creatorUserId = creatorId ?: actorUser.userId
                )
                gameContext.emitNextMatchContext(DebugMatchContext(actorUser.userId, newMatch, gamePackage))
            } }

        // Launched in the application scope, not tied to the card, and unlike addPlayer it appends
        // without removing duplicates. With two opponents they appear about one and two seconds
        // after launch.
        applicationScope.launch {
            opponentUserIds.forEach {
                delay(1.seconds)
                val currentMatch = matchContext.match.value
                matchContext.match.value = currentMatch.copy(players = currentMatch.players + MatchOfferPlayer(userId = it, joinTime = Date()))
            }
        }

        // The card is shown right away, so the delayed joins above reach it as updates of the
        // match flow.
        createAndShowCard(actorUser.userId, matchContext)
    }

    suspend fun showPlayerJoined(gameId: String = "tictactoe") {
        val actorUserId = settings.userId ?: return
        val gamePackage = gamePackageManager.gamePackage(gameId) ?: return
        // The actor is filtered out in case the friends list includes them.
        val friends = groupManager.friends(actorUserId).filter { it.userId != actorUserId }
        val friendUsers = userManager.usersByUserId(friends.mapTo(HashSet()) { it.userId })
        val realAvatarUsers = friendUsers.filter { !DefaultAvatarUrls.isDefaultAvatarUrl(it.avatarURL) }
        // Prefers a random friend with a non-default avatar, falls back to the first friend user,
        // and returns if there are none.
        val avatarFriend = realAvatarUsers.randomOrNull() ?: friendUsers.firstOrNull() ?: return
        val players = listOf(
            Player(index = 0, userType = PlayerType.User, userId = actorUserId),
            Player(index = 1, userType = PlayerType.User, userId = avatarFriend.userId,
                justJoined = true, wave = "thumbsup")
        ).sortedBy { it.index }
        // An open round-one match with the actor as creator, where the friend at index 1 is
        // flagged as just joined with a wave.
        val match = Match(
            matchId = IdUtils.createMatchId(),
            round = 1,
            createTime = Date(),
            open = true,
            gameId = gameId,
            gameVersion = gamePackage.version,
            players = players,
            creatorUserId = actorUserId
        )
        createAndShowCard(actorUserId, match, gamePackage)
    }

    suspend fun showPlayerIntroduction(gameId: String = "tictactoe") {
        val actorUserId = settings.userId ?: return
        val gamePackage = gamePackageManager.gamePackage(gameId) ?: return
        val friends = groupManager.friends(actorUserId).filter { it.userId != actorUserId }
        val friend = friends.firstOrNull()?.userId
        friend ?: return
        // The friend takes index 0 and the actor index 1, in a closed round-two match with no
        // creator set.
        val players = listOf(
            Player(index = 0, userType = PlayerType.User, userId = friend),
            Player(index = 1, userType = PlayerType.User, userId = actorUserId)
        )
        val match = Match(
            matchId = IdUtils.createMatchId(),
            round = 2,
            createTime = Date(),
            open = false,
            gameId = gameId,
            gameVersion = gamePackage.version,
            players = players
        )
        createAndShowCard(actorUserId, match, gamePackage)
    }

    /**
     * Builds a card in a chosen state from the flags. Opponent colors come from colors[i + 1], so
     * more than five opponent ids run past the six-entry list and throw.
     */
    suspend fun showDebugCard(
        gameId: String,
        challengeId: String? = null,
        opponentUserIds: Collection<String>? = null,
        finished: Boolean = false,
        actorCommitted: Boolean = true,
        actorTimeout: Boolean = false,
        opponentCommitted: Boolean = true,
        opponentTimeout: Boolean = false,
        round: Int = 1,
        maxRounds: Int? = null,
        groupKey: Group.Key? = null,
        rewardMatch: Boolean = false,
        actorIsCreator: Boolean = true
    ) {
        val colors = listOf("#bc313f", "#719e3f", "#4ca0c2", "#ffe95f", "#ffc311", "#fd764c")
        val actorUserId = settings.userId ?: return
        val gamePackage = gamePackageManager.gamePackage(gameId) ?: return

        // The actor only gets a commit time when committed without timing out, and counts as timed
        // out when either actorTimeout is set or the actor has not committed.
        val players = mutableListOf(
            Player(index = 1, userType = PlayerType.User, userId = actorUserId,
                finalScore = 19, color = colors[0],
                commitTime = if (actorCommitted && !actorTimeout) 1 else null,
                committed = actorCommitted, timeout = actorTimeout || !actorCommitted)
        )
        // With no opponent ids a single AI opponent is added; its timeout follows only
        // opponentTimeout.
        if (opponentUserIds == null) {
            players += Player(index = 1, userType = PlayerType.AI, userId = null, commitTime = if (opponentCommitted && !opponentTimeout) 2 else null,
                roundScore = 1, finalScore = 9, color = colors[1],
                committed = opponentCommitted, timeout = opponentTimeout)
        } else {
            // The first opponent gets index 0 and the rest index 2, and only the second is marked
            // timed out. With two ids the sort below orders them first opponent, actor, second
            // opponent.
            opponentUserIds.forEachIndexed { i, id ->
                players += Player(index = if (i == 0) 0 else 2, userType = PlayerType.User, commitTime = if (opponentCommitted) 2 else null,
                    roundScore = 1, finalScore = 15, color = colors[i + 1], userId = id,
                    committed = opponentCommitted, timeout = i == 1, justLeft = false)
            }
        }
        // The actor's timeout wins when both flags are set, giving a single timeout move for
        // player index 1; otherwise opponentTimeout gives one for index 0.
        val moves = when {
            actorTimeout -> listOf(Move(playerIndex = 1, index = 0, text = "timeout"))
            opponentTimeout -> listOf(Move(playerIndex = 0, index = 0, text = "timeout"))
            else -> listOf<Move>()
        }
        val match = Match(
            matchId = IdUtils.createMatchId(),
            round = round,
            maxRounds = maxRounds,
            createTime = Date(),
            gameId = gamePackage.id,
            gameVersion = gamePackage.version,
            challengeId = challengeId,
            groupId = groupKey?.id,
            groupType = groupKey?.type,
            finished = finished,
            players = players.sortedBy { it.index },
            moves = moves,
            rewardMatch = rewardMatch
        ).let {
            // The acknowledgement is built from the finished match inside let, so it sees the
            // final players and moves; unfinished matches carry none.
            it.copy(acknowledgement = if (finished) it.createAcknowledgement() else null)
        }
        createAndShowCard(actorUserId, match, gamePackage)
    }

    /**
     * Uses the caller's actor id instead of settings, so the bundled match can be viewed as any of
     * its players.
     */
    suspend fun loadAndShowDebugMatch(actorUserId: String) {
        val match = loadDebugMatch()
        val gamePackage = gamePackageManager.gamePackage(match.gameId) ?: return
        createAndShowCard(actorUserId, match, gamePackage)
    }

    private fun createAndShowCard(actorUserId: String, match: Match, gamePackage: GamePackage) {
        val matchContext = DebugMatchContext(actorUserId, match, gamePackage)
        createAndShowCard(actorUserId, matchContext)
    }

    private fun createAndShowCard(actorUserId: String, matchContext: MatchContext) {
        // The anonymous subclass calls start in its init block, so the context is already running
        // when the card model receives it.
        val gameContext = object : DebugGameContext(actorUserId, matchContext) {
            init {
                start()
            }
        }

        val cardModel = GameCardModel(gameContext,
            listOf(GameCardScreen(ScreenName.ManualCard), GameCardScreen(ScreenName.GameCard), GameCardScreen(ScreenName.ChatCard)),
            1,
            onDispose = { it.tryDispose() })
        // The card is added before navigating, so the card stack screen opens with the new card
        // already present.
        applicationScope.launch {
            cardStack.addCard(cardModel, true)
            application.navigator.navigate(ScreenName.CardStack)
        }
    }
}
