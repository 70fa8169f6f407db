/*
 * Rates the creating user against the acting player by checking rules in a fixed order. A new
 * Rookie or Newbie account comes first, then a player with few matches, then an Elo gap of more
 * than 100 either way. It returns null when no rule applies.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.eloScore
import com.obledex.app.core.utils.EloClock
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

sealed class OpponentDifficulty {

    override fun toString(): String = javaClass.simpleName

    object NewOnElo : OpponentDifficulty()

    data class NewPlayer(val matchCount: Int) : OpponentDifficulty()

    object Easy : OpponentDifficulty()

    object Hard : OpponentDifficulty()

    companion object {
        fun valueOf(
            creatorUser: User,
            creatorScoring: Scoring?,
            actorScoring: Scoring?,
        ): OpponentDifficulty? {
            val eloDiff = creatorScoring.eloScore - actorScoring.eloScore
            // A missing creation date counts as time zero, so the account age is huge and such
            // users never match NewOnElo.
            val accountAge = (EloClock.currentTimeMillis() - (creatorUser.creationDate?.time ?: 0L))
                .milliseconds

            if (accountAge <= 14.days
                && (
                    creatorUser.experienceLevel == UserExperienceLevel.Rookie
                        || creatorUser.experienceLevel == UserExperienceLevel.Newbie
                    )
            ) {
                return NewOnElo
            }

            // A missing scoring or statistic counts as zero matches, giving NewPlayer(0).
            if ((creatorScoring?.statistic?.total ?: 0) <= 3) {
                return NewPlayer(creatorScoring?.statistic?.total ?: 0)
            }

            // Example: creator 1400 and actor 1550 give -150, so Easy; a gap of exactly 100
            // returns null.
            if (eloDiff < -100) return Easy
            if (eloDiff > 100) return Hard

            return null
        }
    }
}
