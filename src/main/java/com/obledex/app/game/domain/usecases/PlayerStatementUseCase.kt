/*
 * Picks at most one statement focus for the pairing of the acting user with another player on a
 * game package. It runs an ordered series of checks and returns on the first match, so reordering
 * the blocks changes which focus wins. Account ages come from EloClock, match counts and Elo from
 * ScoringManager, the game of the week from ChallengeManager and the relationship from
 * GroupManager. Null means no other user, or that no check matched.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absoluteScorings
import com.obledex.app.core.business.scoring.relativeScoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.game.model.PlayerStatement
import com.obledex.app.game.model.PlayerStatementFocus
import kotlin.math.abs
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours

class PlayerStatementUseCase(
    private val scoringManager: ScoringManager,
    private val challengeManager: ChallengeManager,
    private val groupManager: GroupManager
) {

    suspend operator fun invoke(actor: User, user: User?, gamePackage: GamePackage): PlayerStatement? {
        if (user == null) return null

        val relationship = groupManager.relationship(actor.userId, user.userId)
        val now = EloClock.currentTimeMillis()
        // A missing creation date counts as 0, so the age equals the clock value and the account
        // never reads as new.
        val userCreationMillis = now - (user.creationDate?.time ?: 0L)
        val actorCreationMillis = now - (actor.creationDate?.time ?: 0L)

        if (actorCreationMillis < 24.hours.inWholeMilliseconds && userCreationMillis < 24.hours.inWholeMilliseconds) {
            return PlayerStatement(PlayerStatementFocus.Rookie1, actor, user, gamePackage)
        }

        // Queried with no game id, unlike the per-game query below; a user without an entry counts
        // as 0 matches and later as Elo 1200.
        val allGamesScorings = scoringManager.absoluteScorings(listOf(actor.userId, user.userId), null)
        val actorMatches = allGamesScorings[actor.userId]?.statistic?.total ?: 0
        val userMatches = allGamesScorings[user.userId]?.statistic?.total ?: 0

        // Checked in priority order: the user's first match against an actor with 10 or more, an
        // account created on today's date, one under 24 hours old but from an earlier day, then
        // one under 5 days; a 30-hour-old account gets Newbie4.
        val newbieFocus = when {
            userMatches == 1 && actorMatches >= 10 -> PlayerStatementFocus.Newbie1
            user.creationDate?.toZonedDateTime()?.isToday(EloClock.now()) == true -> PlayerStatementFocus.Newbie2
            userCreationMillis < 24.hours.inWholeMilliseconds -> PlayerStatementFocus.Newbie3
            userCreationMillis < 5.days.inWholeMilliseconds -> PlayerStatementFocus.Newbie4
            else -> null
        }
        if (newbieFocus != null) return PlayerStatement(newbieFocus, actor, user, gamePackage)

        val gameOfTheWeek = challengeManager.gameOfTheWeek()
        if (gameOfTheWeek != null && gameOfTheWeek.gameId == gamePackage.id) {
            val gotwScorings =
                scoringManager.absoluteScorings(listOf(actor.userId, user.userId), gameOfTheWeek.gameId)
            val actorGOTWMatches = gotwScorings[actor.userId]?.statistic?.total ?: 0
            val userGOTWMatches = gotwScorings[user.userId]?.statistic?.total ?: 0
            val gotwFocus = when {
                userGOTWMatches == 1 -> PlayerStatementFocus.GameOfTheWeek1
                // Ratio of the actor's count to the user's: 15 vs 10 gives 0.5, over 0.2, so
                // GameOfTheWeek2; 11 vs 10 falls through. A user count of 0 makes the ratio
                // infinite and takes this branch, unless the actor is also at 0, where NaN makes
                // the test false.
                abs(actorGOTWMatches / userGOTWMatches.toFloat() - 1f) > 0.2f -> PlayerStatementFocus.GameOfTheWeek2
                else -> null
            }
            if (gotwFocus != null) return PlayerStatement(gotwFocus, actor, user, gamePackage)
        }

        val highMatchCountFocus = when {
            // Checked before the next branch, so an actor with 5 matches against a user with 500
            // gets HighMatchCount1.
            actorMatches < 10 && userMatches > 100 -> PlayerStatementFocus.HighMatchCount1
            actorMatches < 20 && userMatches > 400 -> PlayerStatementFocus.HighMatchCount2
            gamePackage.id in user.bookmarkedGameIds && (userMatches in 5 until 20) -> PlayerStatementFocus.HighMatchCount3
            else -> null
        }
        if (highMatchCountFocus != null) return PlayerStatement(highMatchCountFocus, actor, user, gamePackage)

        val actorEloScore = allGamesScorings[actor.userId]?.scores?.get(ScoringType.Elo) ?: 1200
        val userEloScore = allGamesScorings[user.userId]?.scores?.get(ScoringType.Elo) ?: 1200
        // The difference is user minus actor: 1200 vs 1650 gives EloScore1, 1200 vs 1450 gives
        // EloScore2, and a user 101 to 199 above matches nothing.
        val highEloScoreFocus = when {
            actorMatches > 5 && userEloScore - actorEloScore >= 400 -> PlayerStatementFocus.EloScore1
            actorMatches > 5 && userEloScore - actorEloScore >= 200 -> PlayerStatementFocus.EloScore2
            actorMatches > 5 && abs(userEloScore - actorEloScore) <= 100 -> PlayerStatementFocus.EloScore3
            actorMatches > 5 && userEloScore - actorEloScore < -100 -> PlayerStatementFocus.EloScore4
            else -> null
        }
        if (highEloScoreFocus != null) return PlayerStatement(highEloScoreFocus, actor, user, gamePackage)

        if (relationship is Relationship.Friend) return PlayerStatement(PlayerStatementFocus.Friend, actor, user, gamePackage)

        val gamePackageScoring =
            scoringManager.relativeScoring(actor.userId, user.userId, gamePackage.id)
        val structureFocus = when {
            // A missing relative scoring compares as null, not 0, so it yields no focus.
            gamePackageScoring?.statistic?.total == 0 -> PlayerStatementFocus.FirstSeriesMatch
            else -> null
        }
        if (structureFocus != null) return PlayerStatement(structureFocus, actor, user, gamePackage)

        return null
    }
}
