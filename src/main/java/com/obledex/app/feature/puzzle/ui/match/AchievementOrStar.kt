/*
 * Shows either the achievement reward or the big star, choosing the reward whenever an achievement
 * is present.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.ui.finisheddailypuzzles.PuzzleAchievementReward

@Composable
internal fun AchievementOrStar(
    achievement: PuzzleTrophyAchievement?,
    starState: MutableState<DailyPuzzleStar?>,
) {
    // A null achievement falls back to the star, passing starState through unchanged.
    if (achievement == null) {
        BigStar(starState)
    } else {
        // The reward is drawn at a fixed 130 dp square.
        PuzzleAchievementReward(achievement, modifier = Modifier.size(130.dp))
    }
}
