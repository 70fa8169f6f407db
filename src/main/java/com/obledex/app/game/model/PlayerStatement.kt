/*
 * Picks a single statement focus for a pair of players (an acting user and another user) around
 * one game package. It runs a fixed chain of rules and stops at the first one that matches, in
 * this order: account age, match counts, the game of the week, large match-count gaps, Elo gaps,
 * friendship, and first series match. The scoring manager, challenge manager and clock are read
 * along the way. If no rule matches, the result is null.
 */
package com.obledex.app.game.model

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.scoring.absoluteScorings
import com.obledex.app.core.business.scoring.relativeScoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.session.api.ScoringType
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.toZonedDateTime
import kotlin.math.abs

data class PlayerStatement(val focus: PlayerStatementFocus, val actor: User, val user: User, val gamePackage: GamePackage) {
    companion object {
        suspend fun create(application: EloApplication, actor: User, user: User, relationship: Relationship?, gamePackage: GamePackage): PlayerStatement? {
            val nowMillis = EloClock.currentTimeMillis()
            // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; the five-day check below uses
            // 432,000,000 ms.
            val dayAgoMillis = 1000 * 60 * 60 * 24
            // A missing creation date counts as time 0, so the elapsed time is huge and none of
            // the account-age rules can fire.
            val actorCreationDate = actor.creationDate?.time ?: 0
            val userCreationDate = user.creationDate?.time ?: 0
            // Both accounts must be under 24 hours old; one new account alone falls through to the
            // Newbie rules.
            if (nowMillis - actorCreationDate < dayAgoMillis && nowMillis - userCreationDate < dayAgoMillis) {
                return PlayerStatement(PlayerStatementFocus.Rookie1, actor, user, gamePackage)
            }

            // These overall scorings (game argument null) feed the Newbie, HighMatchCount and
            // EloScore rules.
            val scorings = application.scoringManager.absoluteScorings(listOf(actor.userId, user.userId), null)
            val actorScoring = scorings[actor.userId]
            val userScoring = scorings[user.userId]
            val userWasCreatedToday = user.creationDate?.toZonedDateTime()?.isToday(EloClock.now()) ?: false
            // Order matters here. A user created 23 hours ago on the previous calendar day fails
            // the Newbie2 today check but gets Newbie3 from the 24-hour window.
            val focus = if (userScoring?.statistic?.total == 1 && (actorScoring?.statistic?.total ?: 0) >= 10) PlayerStatementFocus.Newbie1
                else if (userWasCreatedToday) PlayerStatementFocus.Newbie2
                else if (nowMillis - userCreationDate < dayAgoMillis) PlayerStatementFocus.Newbie3
                else if (nowMillis - userCreationDate < 1000 * 60 * 60 * 24 * 5) PlayerStatementFocus.Newbie4
                else null

            if (focus != null) {
                return PlayerStatement(focus, actor, user, gamePackage)
            }

            val gameOfTheWeek = application.challengeManager.gameOfTheWeek()
            // Game-of-the-week rules only apply when the package being played is that game.
            if (gameOfTheWeek != null && gameOfTheWeek.gameId == gamePackage.id) {
                val gameScorings = application.scoringManager.absoluteScorings(listOf(actor.userId, user.userId), gameOfTheWeek.gameId)
                val actorGameScoring = gameScorings[actor.userId]
                val userGameScoring = gameScorings[user.userId]
                // The rule compares the ratio of match totals in this game to 1. For example,
                // actor 13 and user 10 gives 13/10 − 1 = 0.3 > 0.2, so GameOfTheWeek2; actor 12
                // gives exactly 0.2, which does not qualify.
                val focus = if (userGameScoring?.statistic?.total == 1) PlayerStatementFocus.GameOfTheWeek1
                    else if (abs((actorGameScoring?.statistic?.total ?: 0).toFloat() / (userGameScoring?.statistic?.total ?: 0).toFloat() - 1f) > 0.2f) PlayerStatementFocus.GameOfTheWeek2
                    else null

                if (focus != null) {
                    return PlayerStatement(focus, actor, user, gamePackage)
                }
            }

            // Missing statistics count as 0 matches, so a user with no scoring never triggers
            // these rules.
            val focusHighMatchCount = if ((actorScoring?.statistic?.total ?: 0) < 10 && (userScoring?.statistic?.total ?: 0) > 100) PlayerStatementFocus.HighMatchCount1
                else if ((actorScoring?.statistic?.total ?: 0) < 20 && (userScoring?.statistic?.total ?: 0) > 400) PlayerStatementFocus.HighMatchCount2
                else if (user.bookmarkedGameIds.contains(gamePackage.id) && 5 <= (userScoring?.statistic?.total ?: 0) && (userScoring?.statistic?.total ?: 0) < 20) PlayerStatementFocus.HighMatchCount3
                else null

            if (focusHighMatchCount != null) {
                return PlayerStatement(focusHighMatchCount, actor, user, gamePackage)
            }

            // Players without an Elo score are treated as 1200.
            val actorScore = (actorScoring?.scores?.get(ScoringType.Elo) ?: 1200)
            val userScore = (userScoring?.scores?.get(ScoringType.Elo) ?: 1200)
            // Every Elo rule requires the actor to have more than 5 matches. For example, user
            // 1650 vs actor 1200 (+450) gives EloScore1, and −150 gives EloScore4. A gap of +101
            // to +199 matches none of the rules.
            val focusScore = if ((actorScoring?.statistic?.total ?: 0) > 5 && userScore - actorScore >= 400) PlayerStatementFocus.EloScore1
                else if ((actorScoring?.statistic?.total ?: 0) > 5 && userScore - actorScore >= 200) PlayerStatementFocus.EloScore2
                else if ((actorScoring?.statistic?.total ?: 0) > 5 && abs(userScore - actorScore) <= 100) PlayerStatementFocus.EloScore3
                else if ((actorScoring?.statistic?.total ?: 0) > 5 && userScore - actorScore < -100) PlayerStatementFocus.EloScore4
                else null

            if (focusScore != null) {
                return PlayerStatement(focusScore, actor, user, gamePackage)
            }

            // Friendship is checked only after every scoring-based rule has failed.
            if (relationship is Relationship.Friend) {
                return PlayerStatement(PlayerStatementFocus.Friend, actor, user, gamePackage)
            }

            val relativeScoring =
                application.scoringManager.relativeScoring(actor.userId, user.userId, gamePackage.id)
            // A null relative scoring does not equal 0, so it falls through to the null return.
            if (relativeScoring?.statistic?.total == 0) {
                return PlayerStatement(PlayerStatementFocus.FirstSeriesMatch, actor, user, gamePackage)
            }

            return null
        }
    }
}
