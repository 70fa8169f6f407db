/*
 * Builds placeholder pool matches for the games screen, each with an id of the form "dummy:" plus
 * a generated id, and a creation time three minutes before the current clock. The invoke operator
 * joins three independent sources in a fixed order: bookmarked games, a block of tic-tac-toe
 * matches against one friend, then randomly chosen games the actor has not bookmarked. The
 * bookmark and pool sources draw opponents at random from the actor's recent-opponent groups,
 * leaving out the actor and their friends, and return nothing when no such opponent exists. Each
 * source fetches the actor and group data again, so the sources share only the injected
 * application.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.friendUserIds
import com.obledex.app.core.business.group.friends
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringStatistic
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.core.utils.limit
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.PoolMatchItem

import java.util.Date
import java.util.Locale

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DummyPoolMatches: KoinComponent {

    /**
     * Resolved through Koin on first access; every manager used below is reached through it.
     */
    private val application: EloApplication by inject()

    /**
     * Each section can be empty on its own. For example, two resolvable bookmarks, a chosen friend
     * and an available tic-tac-toe package give 2 + 6 + the pool count.
     */
    suspend operator fun invoke(): List<PoolMatchItem> {
        return createBookmarks() +
                createFriends() +
                createPool()
    }

    /**
     * Up to five random non-bookmarked games with 'fake' test matches against recent opponents.
     */
    private suspend fun createPool(): List<PoolMatchItem> {
        // Bookmarked ids are read here so the pool leaves out games that the bookmark section
        // already shows.
        val user = application.actorManager.actorUser()
        val gameIds = user.bookmarkedGameIds
        val friendIds = application.groupManager.friendUserIds(user.userId)
        // Opponents come from RecentOpponent groups whose groupId equals the actor's userId. Their
        // member ids are flattened, and the actor and friends are removed. An id found in several
        // groups is not deduplicated before the lookup.
        val users = application.userManager.usersByUserId(
            application.groupManager.listGroups(GroupType.RecentOpponent)
                .filter { it.groupId == user.userId }
                .map { it.memberUserIds }
                .flatten()
                .filter { it != user.userId && !friendIds.contains(it) }
        )
        // The early return keeps users.random() below from throwing NoSuchElementException on an
        // empty list.
        if (users.isEmpty())
            return emptyList()

        // The catalogue is read in the device's default locale. Bookmarked games are dropped, and
        // the rest are shuffled before limit(5) is applied, so the selection changes from call to
        // call.
        val gamePackages = application.gamePackageManager.catalogue(Locale.getDefault())
            .filter { !gameIds.contains(it.id) }
            .shuffled()
            .limit(5)

        return gamePackages.map { gamePackage ->
            val creator = user
            // The opponent is picked separately for each game, so the same opponent can appear in
            // several items.
            val recipient = users.random()
            // 180_000 ms is three minutes, so each item looks as if it was created three minutes
            // before now.
            val dateCreated = Date(EloClock.currentTimeMillis() - 180_000)

            PoolMatchItem(
                matchId = "dummy:${IdUtils.generateId()}",
                dateCreated = dateCreated,
                gamePackage = gamePackage,
                creator = creator,
                recipient = recipient,
                recipientTitle = recipient.titleIdIfPremium?.let { LaneItem.Friends.achievementManager.titleOf(it) }
            )
        }
    }


    /**
     * Show all bookmarks better but with 'fake' test matches.
     */
    private suspend fun createBookmarks(): List<PoolMatchItem> {
        val user = application.actorManager.actorUser()
        val friendIds = application.groupManager.friendUserIds(user.userId)
        // The opponent set is built the same way as in createPool, and the same empty-set guard
        // follows.
        val users = application.userManager.usersByUserId(
            application.groupManager.listGroups(GroupType.RecentOpponent)
                .filter { it.groupId == user.userId }
                .map { it.memberUserIds }
                .flatten()
                .filter { it != user.userId && !friendIds.contains(it) }
        )
        if (users.isEmpty())
            return emptyList()
        val gameIds = user.bookmarkedGameIds

        // Items follow the order of bookmarkedGameIds. mapNotNull drops any id for which
        // gamePackage returns null, so an unknown bookmark adds no item and causes no failure.
        return gameIds.mapNotNull { gameId ->
            application.gamePackageManager.gamePackage(gameId)
                ?.let { gamePackage ->
                    val creator = user
                    val recipient = users.random()
                    // A title is looked up only when the recipient has a non-null
                    // titleIdIfPremium; otherwise recipientTitle stays null.
                    val recipientTitle = recipient.titleIdIfPremium?.let { LaneItem.Friends.achievementManager.titleOf(it) }
                    val dateCreated = Date(EloClock.currentTimeMillis() - 180_000)

                    PoolMatchItem(
                        matchId = "dummy:${IdUtils.generateId()}",
                        dateCreated = dateCreated,
                        gamePackage = gamePackage,
                        creator = creator,
                        recipient = recipient,
                        recipientTitle = recipientTitle
                    )
                }
        }
    }

    /**
     * Tic-tac-toe test matches against one friend, preferring a custom avatar and a premium title.
     */
    private suspend fun createFriends(): List<PoolMatchItem> {
        val user = application.actorManager.actorUser()
        // These are friend user ids from the group manager. Unlike the other two sources, recent
        // opponents are not used here.
        val friendIds = application.groupManager.friends(user.userId)
            .map { it.userId }
        // The ids are shuffled before the lookup, so which friend matches first in the preference
        // chain below can change between calls.
        val users = application.userManager.usersByUserId(
            friendIds
                .filter { it != user.userId }
                .shuffled()
        )

        // The friend is chosen in three tiers: a non-default avatar with a premium title, then any
        // non-default avatar, then the first friend found. With no friends at all, the chain
        // yields null and the section is empty.
        val friend = users.firstOrNull { !DefaultAvatarUrls.isDefaultAvatarUrl(it.avatarURL) && it.titleIdIfPremium != null}
            ?: users.firstOrNull { !DefaultAvatarUrls.isDefaultAvatarUrl(it.avatarURL) }
            ?: users.firstOrNull()
        if (friend == null)
            return emptyList()

        // One title is resolved once and reused by all six items.
        val title = friend.titleIdIfPremium?.let { LaneItem.Friends.achievementManager.titleOf(it) }

        // The package id "tictactoe" is fixed. If that package is unavailable, the section is
        // empty even though a friend was found.
        val gamePackage = application.gamePackageManager.gamePackage("tictactoe")
            ?: return emptyList()

        val creator = user
        val recipient = friend
        // All six items share this single timestamp.
        val dateCreated = Date(EloClock.currentTimeMillis() - 180_000)
        // Six variants against the same friend, each with its own id. The first keeps the friend's
        // own experience level and has no scorings. The second has a Rookie recipient and the
        // third a Default recipient, and both have a creator scoring with empty scores over 10
        // games. The last three use a Default recipient with a recipient scoring over 10 games. In
        // the fourth and fifth, the creator's Elo is 1400 and 1000 while the recipient has no
        // scores. In the sixth, both sides have 1200. copy changes only experienceLevel, and the
        // scorings use gameId "abs:tictactoe".
        return listOf(
            PoolMatchItem(
                matchId = "dummy:${IdUtils.generateId()}",
                dateCreated = dateCreated,
                gamePackage = gamePackage,
                creator = creator,
                recipient = recipient,
                recipientTitle = title
            ),
            PoolMatchItem(
                matchId = "dummy:${IdUtils.generateId()}",
                dateCreated = dateCreated,
                gamePackage = gamePackage,
                creator = creator,
                recipient = recipient.copy(experienceLevel = UserExperienceLevel.Rookie),
                recipientTitle = title,
                creatorScoring = Scoring(
                    userId = creator.userId,
                    gameId = "abs:tictactoe",
                    scores = emptyMap(),
                    statistic = ScoringStatistic(
                        gameCount = 10,
                    )
                )
            ),
            PoolMatchItem(
                matchId = "dummy:${IdUtils.generateId()}",
                dateCreated = dateCreated,
                gamePackage = gamePackage,
                creator = creator,
                recipient = recipient.copy(experienceLevel = UserExperienceLevel.Default),
                recipientTitle = title,
                creatorScoring = Scoring(
                    userId = creator.userId,
                    gameId = "abs:tictactoe",
                    scores = emptyMap(),
                    statistic = ScoringStatistic(
                        gameCount = 10,
                    )
                )
            ),
            PoolMatchItem(
                matchId = "dummy:${IdUtils.generateId()}",
                dateCreated = dateCreated,
                gamePackage = gamePackage,
                creator = creator,
                recipient = recipient.copy(experienceLevel = UserExperienceLevel.Default),
                recipientTitle = title,
                creatorScoring = Scoring(
                    userId = creator.userId,
                    gameId = "abs:tictactoe",
                    scores = mapOf(ScoringType.Elo to 1400),
                    statistic = ScoringStatistic(
                        gameCount = 10,
                    )
                ),
                recipientScoring = Scoring(
                    userId = recipient.userId,
                    gameId = "abs:tictactoe",
                    scores = emptyMap(),
                    statistic = ScoringStatistic(
                        gameCount = 10,
                    )
                )
            ),
            PoolMatchItem(
                matchId = "dummy:${IdUtils.generateId()}",
                dateCreated = dateCreated,
                gamePackage = gamePackage,
                creator = creator,
                recipient = recipient.copy(experienceLevel = UserExperienceLevel.Default),
                recipientTitle = title,
                creatorScoring = Scoring(
                    userId = creator.userId,
                    gameId = "abs:tictactoe",
                    scores = mapOf(ScoringType.Elo to 1000),
                    statistic = ScoringStatistic(
                        gameCount = 10,
                    )
                ),
                recipientScoring = Scoring(
                    userId = recipient.userId,
                    gameId = "abs:tictactoe",
                    scores = emptyMap(),
                    statistic = ScoringStatistic(
                        gameCount = 10,
                    )
                )
            ),
            PoolMatchItem(
                matchId = "dummy:${IdUtils.generateId()}",
                dateCreated = dateCreated,
                gamePackage = gamePackage,
                creator = creator,
                recipient = recipient.copy(experienceLevel = UserExperienceLevel.Default),
                recipientTitle = title,
                creatorScoring = Scoring(
                    userId = creator.userId,
                    gameId = "abs:tictactoe",
                    scores = mapOf(ScoringType.Elo to 1200),
                    statistic = ScoringStatistic(
                        gameCount = 10,
                    )
                ),
                recipientScoring = Scoring(
                    userId = recipient.userId,
                    gameId = "abs:tictactoe",
                    scores = mapOf(ScoringType.Elo to 1200),
                    statistic = ScoringStatistic(
                        gameCount = 10,
                    )
                )
            )
        )
    }

}
