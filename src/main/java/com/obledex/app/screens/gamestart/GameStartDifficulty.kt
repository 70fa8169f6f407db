/*
 * Decides how hard a new game looks from the creator's side by comparing the creator's profile and
 * scoring with the actor's. valueOf tests in a fixed order: experience level first, then games
 * played, then the Elo gap. It returns null when none of these applies. Each result is a singleton
 * whose toString gives its simple class name, such as "Hard".
 */
package com.obledex.app.screens.gamestart

import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.eloScore

sealed class GameStartDifficulty {

    companion object {
        // Rookie/Newbie creators are new on Elo; otherwise few played games or a large Elo gap decides
        fun valueOf(creatorUser: User, creatorScoring: Scoring?, actorScoring: Scoring?): GameStartDifficulty? {
            // Positive when the creator is rated above the actor: 1600 against 1450 gives 150,
            // which is Hard, and 1400 against 1550 gives -150, which is Easy.
            val diffElo = creatorScoring.eloScore - actorScoring.eloScore
            return if(creatorUser.experienceLevel == UserExperienceLevel.Rookie || creatorUser.experienceLevel == UserExperienceLevel.Newbie){
                GameStartDifficulty.NewOnElo
            }
            else if ((creatorScoring?.statistic?.total ?: 0) <= 3) {
                GameStartDifficulty.NewPlayer
            } else if (diffElo < -100) {
                GameStartDifficulty.Easy
            } else if (diffElo > 100) {
                GameStartDifficulty.Hard
            } else {
                // Gaps from -100 to 100 inclusive give no difficulty.
                null
            }
        }
    }

    object NewPlayer: GameStartDifficulty()

    object NewOnElo: GameStartDifficulty()

    object Easy: GameStartDifficulty()

    object Hard: GameStartDifficulty()

    override fun toString(): String {
        return this.javaClass.simpleName
    }
}
