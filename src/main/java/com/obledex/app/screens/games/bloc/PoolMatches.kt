/*
 * Builds the list of pool-match cards for the games screen and handles taps on them. observe()
 * subscribes to the pool matches from PoolMatchManager and re-runs mapPoolMatches once a second,
 * feeding each result back in as the previous list so that shown cards keep their place and only
 * unseen matches are appended. Cards whose match disappears switch to Assigned and stay visible
 * for under two seconds. itemClicked() either creates a match directly for "random:" ids or
 * navigates to the game profile for real matches.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.usecases.PoolMatchRewardUseCase
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.game.PoolMatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap
import com.obledex.app.screens.games.model.PoolMatchItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import kotlin.time.Duration.Companion.seconds

class PoolMatches(
    private val poolMatchManager: PoolMatchManager,
    private val scoringManager: ScoringManager,
    private val userManager: UserManager,
    private val achievementManager: AchievementManager,
    private val gameManager: GameManager,
    private val gameCardManager: GameCardManager,
) : KoinComponent {

    private val application: EloApplication by inject()
    private val productRepository: ProductRepository by inject()

    private val poolMatchReward: PoolMatchRewardUseCase by inject()

    private val logger = EloLogger()

    /**
     * Upper bound on cards per mapping pass; it caps both the filtered source list and the number
     * of new cards added on top of those already shown.
     */
    private val poolMatchLimit = 50

    init {
        logger.debug { "init" }
    }

    suspend fun observe(
        actorUser: User,
        poolMatches: List<PoolMatchItem>,
    ): Flow<List<PoolMatchItem>> {
        // With no game bookmarks the flow emits a single empty list and never subscribes to the
        // pool matches.
        if (actorUser.gameBookmarks.isNullOrEmpty()) return flowOf(emptyList())

        // Captured by every loop below, so each remap starts from the previous output, including
        // after a new upstream list cancels the running loop.
        var currentList = poolMatches
        return poolMatchManager.poolMatches
            .transformLatest { list ->
                // Re-map the latest pool matches every second
                while (true) {
                    // transformLatest cancels this endless loop whenever the manager emits a new
                    // list, so the mapping always uses the newest list while still refreshing
                    // timers and online states each second.
                    val mappedItems = mapPoolMatches(actorUser, list, currentList)
                    currentList = mappedItems
                    emit(mappedItems)
                    delay(1.seconds)
                }
            }
    }

    suspend fun itemClicked(
        state: GamesState.LanesData,
        item: PoolMatchItem,
    ): PoolMatchItem? {
        // Only Available and Dummy cards react; Assigned or other states return null so the caller
        // keeps the card unchanged.
        if (item.state !is PoolMatchItem.State.Available && item.state !is PoolMatchItem.State.Dummy) return null
        // Ids with the "random:" prefix have no server match yet, so one is created on the spot
        // instead of opening the profile.
        if (item.matchId.startsWith("random:")) return onRandomPoolMatchClicked(state, item)
        return onRealItemClicked(item)
    }

    private suspend fun onRandomPoolMatchClicked(
        state: GamesState.LanesData,
        item: PoolMatchItem,
    ): PoolMatchItem? {
        // Any failure in match creation or navigation is swallowed here; the card is still marked
        // Dummy below. A null context from createMatch simply skips showing the game.
        runCatching {
            gameManager
                .createMatch(
                    request = CreateMatchRequest(
                        gameId = item.gameId,
                        matchId = IdUtils.createMatchId(),
                        players = listOf(
                            RemoteMatchApi.CreateMatchPlayer.user(state.actorUser.userId),
                            *item.players.toTypedArray(),
                        ),
                    ),
                )?.let { context ->
                    gameCardManager.showGame(context, popupOnActivity = true)
                    application.navigator.navigate(ScreenName.CardStack)
                }
        }

        // The Dummy timestamp lets mapPoolMatches drop this card about two seconds later, because
        // only Available cards survive past that window.
        return item.copy(state = PoolMatchItem.State.Dummy(EloClock.currentTimeMillis()))
    }

    private fun onRealItemClicked(item: PoolMatchItem): PoolMatchItem? {
        get<EloNavigation>().navigate(
            screenName = ScreenName.GameProfile,
            arg = GameProfileArgs(
                gameId = item.gameId,
                mode = GameProfileArgs.Mode.PlayWith(
                    matchId = item.matchId,
                ),
            ),
        )
        // Returning null means the tapped card is not replaced in the list.
        return null
    }

    private suspend fun mapPoolMatches(
        actorUser: User,
        poolMatches: List<PlayablePoolMatch>,
        currentList: List<PoolMatchItem>?,
    ): List<PoolMatchItem> {
        if (poolMatches.isNotEmpty()) {
            logger.debug { "mapPoolMatches: ${poolMatches.joinToString { getKey(it) }}" }
        }

        // Computed once per pass and attached only to cards that are reward matches.
        val poolMatchReward = poolMatchReward(actorUser)

        // Sorting newest first before distinctBy means the newest match wins for each game and
        // creator key.
        val sortedPoolMatches = poolMatches
            .filter { it.contentLanguage == null || actorUser.defaultLanguage == it.contentLanguage }
            .sortedByDescending { it.poolDate.time }
            .distinctBy { getKey(it) }
            .limit(poolMatchLimit)

        // Non-Available cards are kept only while their state is younger than 2000 ms. For
        // example, a card set to Assigned at 10000 is kept at 11000 (1000 < 2000) but dropped at
        // 12000.
        val currentTimeMillis = EloClock.currentTimeMillis()

        // Items already in the UI that should stay there
        val currentItems = currentList
            ?.filter { it.state is PoolMatchItem.State.Available || currentTimeMillis - it.state.timestamp < 2000 }
            ?.map { currentItem ->
                when {
                    // Change item to Assigned state if it isn't in the poolMatches anymore
                    currentItem.state !is PoolMatchItem.State.Available -> currentItem
                    // An Available card whose key is gone from the filtered matches becomes
                    // Assigned, starting its two-second removal window.
                    sortedPoolMatches.none { getKey(it) == getKey(currentItem) } -> currentItem.copy(
                        state = PoolMatchItem.State.Assigned(
                            timestamp = EloClock.currentTimeMillis()
                        )
                    )

                    else -> currentItem
                }
            }

        val listUpdates = currentItems.orEmpty()
        // Previous online flags keyed by creator, used to detect a change and stamp the activity
        // time with now. If two cards share a creator, the later one wins.
        val opponentsOnlineState = listUpdates.associate { it.creatorId to it.opponentIsOnline }

        // Pool matches that aren't shown in the UI yet
        val remainingPoolMatches = sortedPoolMatches
            .filter { poolMatch -> listUpdates.none { getKey(it) == getKey(poolMatch) } }
            .limit((poolMatchLimit - listUpdates.size).coerceAtLeast(0))

        // Scores are fetched only for cards added in this pass, with one query for the actor and
        // one for a creator per distinct game id.
        val scorings = scoringManager.scorings(
            remainingPoolMatches
                .distinctBy { it.gameId }
                .flatMap {
                    listOf(
                        ScoringQuery.absoluteGame(it.gameId, actorUser.userId),
                        ScoringQuery.absoluteGame(gameId = it.gameId, userId = it.creatorUserId),
                    )
                }
        )

        // Creators missing from this lookup cause their match to be skipped when new cards are
        // built.
        val creatorUsers = userManager.usersByUserId(remainingPoolMatches.map { it.creatorUserId })
        val creatorUsersById = creatorUsers.toMap { it.userId }
        // Titles are requested only for premium creators and later give the card header theme.
        val titles = achievementManager.listTitles(
            creatorUsersById
                .mapNotNull { (_, user) -> user.titleIdIfPremium }
        )

        val updateTime = EloClock.currentTimeMillis()

        // Existing cards keep their order at the top. New cards are appended and sorted with
        // Rookie creators first, then by newest pool date, since Long.MAX_VALUE minus time sorts
        // descending.
        return listUpdates.map { item ->
            val canJoinMatch = gameManager.canJoinMatch(
                actor = actorUser,
                owner = item.creatorUser,
                absGameId = item.gameId,
            )
            val isAlreadyFinished = canJoinMatch !is MatchStartable.True
            // Anything other than MatchStartable.True counts as already finished and always needs
            // a ticket; otherwise the flag comes from the True result.
            val isTicketNeeded = isAlreadyFinished || (canJoinMatch as MatchStartable.True).isTicketNeeded
            // Looked up in the unfiltered input, so a card can still pick up fresh online data
            // after it drops out of the filtered list.
            val apiItem = poolMatches.firstOrNull { getKey(it) == getKey(item) }
            val opponentIsOnline = apiItem?.opponentIsOnline
            // When the online flag differs from the last pass, the activity time becomes now;
            // otherwise it is the later of the last activity and login dates, using 0 for missing
            // ones.
            val opponentLastActivity = if (opponentsOnlineState[item.creatorId] != opponentIsOnline)
                updateTime
            else
                maxOf(
                    item.creatorUser.lastActivityDate?.time ?: 0,
                    item.creatorUser.lastLoginDate?.time ?: 0,
                )
            // A null online value from the API keeps the card's previous flag. The reward is
            // cleared once the match can no longer be joined.
            item.copy(
                opponentIsOnline = opponentIsOnline ?: item.opponentIsOnline,
                lastActivityTime = opponentLastActivity,
                isTicketNeeded = isTicketNeeded,
                reward = poolMatchReward.takeIf { item.rewardMatch && !isAlreadyFinished },
            )
        } + remainingPoolMatches
            .mapNotNull { apiPoolMatch ->
                val creatorUser = creatorUsersById[apiPoolMatch.creatorUserId] ?: return@mapNotNull null
                val canJoinMatch = gameManager.canJoinMatch(
                    actor = actorUser,
                    owner = apiPoolMatch.creatorUser,
                    absGameId = apiPoolMatch.gameId,
                )
                val isAlreadyFinished = canJoinMatch !is MatchStartable.True
                val isTicketNeeded = isAlreadyFinished || (canJoinMatch as MatchStartable.True).isTicketNeeded
                val opponentIsOnline = apiPoolMatch.opponentIsOnline
                // Unlike existing cards, a new card uses now only when its creator already had a
                // card whose flag differs.
                val opponentLastActivity = if (opponentsOnlineState.containsKey(creatorUser.userId) && opponentsOnlineState[creatorUser.userId] != opponentIsOnline)
                    updateTime
                else
                    maxOf(
                        creatorUser.lastActivityDate?.time ?: 0,
                        creatorUser.lastLoginDate?.time ?: 0,
                    )
                // Set only when the creator has a premium title id that appears in the fetched
                // titles.
                val headerTheme = creatorUser.titleIdIfPremium?.let { titles[it] }
                PoolMatchItem(
                    matchId = apiPoolMatch.matchId,
                    round = apiPoolMatch.round,
                    tournamentId = apiPoolMatch.challengeId,
                    currentUser = actorUser,
                    creatorUser = creatorUser,
                    headerTheme = headerTheme,

                    settings = apiPoolMatch.settings,
                    rewardMatch = apiPoolMatch.rewardMatch && !isAlreadyFinished,

                    opponentIsOnline = opponentIsOnline,
                    lastActivityTime = opponentLastActivity,
                    poolDate = apiPoolMatch.poolDate,

                    isTicketNeeded = isTicketNeeded,
                    gamePackage = apiPoolMatch.gamePackage,

                    playerScore = scorings.firstOrNull { it.absGameId == apiPoolMatch.gameId && it.userId == actorUser.userId },
                    opponentScore = scorings.firstOrNull { it.absGameId == apiPoolMatch.gameId && it.userId == apiPoolMatch.creatorUserId },

                    reward = poolMatchReward.takeIf { apiPoolMatch.rewardMatch },
                )
            }
            .sortedWith(
                compareBy<PoolMatchItem> { if (it.creatorUser.experienceLevel == UserExperienceLevel.Rookie) 0 else 1 }
                    .thenBy { Long.MAX_VALUE - it.poolDate.time }
            )
    }

    /**
     * Keys from the two overloads are compared with each other, so matching a card to its source
     * match depends on both giving the same string.
     */
    private fun getKey(item: PoolMatchItem): String {
        return "${item.gamePackage.id}:${item.creatorUser.userId}"
    }

    private fun getKey(item: PlayablePoolMatch): String {
        return "${item.gameId}:${item.creatorUserId}"
    }

}
