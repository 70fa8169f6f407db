package com.obledex.app.feature.gamestart.domain.models

import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.eloScore

sealed class GameStartDifficulty {
    override fun toString(): String = javaClass.simpleName

    /**
     * Creator has played at most 3 games.
     */
    object NewPlayer : GameStartDifficulty()

    /**
     * Creator has a rookie or newbie experience level.
     */
    object NewOnElo : GameStartDifficulty()

    /**
     * Creator has more than 100 elo less than the opponent.
     */
    object Easy : GameStartDifficulty()

    /**
     * Creator has more than 100 elo more than the opponent.
     */
    object Hard : GameStartDifficulty()

    companion object {
        /**
         * Branch order matters. A Rookie or Newbie is NewOnElo even with 3 or fewer games. A null
         * creatorScoring counts as 0 games, so it gives NewPlayer.
         */
        fun valueOf(creatorUser: User, creatorScoring: Scoring?, actorScoring: Scoring?): GameStartDifficulty? = when {
            creatorUser.experienceLevel == UserExperienceLevel.Rookie || creatorUser.experienceLevel == UserExperienceLevel.Newbie -> NewOnElo
            (creatorScoring?.statistic?.total ?: 0) <= 3 -> NewPlayer
            // The difference is creator minus opponent. Creator 1200 against 1350 gives -150,
            // which is Easy. A gap of exactly ±100 returns null.
            creatorScoring.eloScore - actorScoring.eloScore < -100 -> Easy
            creatorScoring.eloScore - actorScoring.eloScore > 100 -> Hard
            else -> null
        }
    }
}
