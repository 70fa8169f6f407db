/*
 * Renders the match screen body as a centered column, switching on content between a loading
 * indicator, the scores view and the achievement view. In the scores view, event handling is
 * wrapped: when an achievement is pending, a GoToPuzzle event is intercepted and contentState is
 * set to the achievement state instead. Every other event is forwarded unchanged. The achievement
 * view receives onEvent directly, so its events are never intercepted.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import com.obledex.app.compose.ui.Loading
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement

@Composable
internal fun PuzzleMatchContent(
    content: ContentState,
    actor: User,
    puzzle: Puzzle,
    starState: MutableState<DailyPuzzleStar?>,
    progress: PuzzleProgress,
    creatingMatch: Boolean,
    onEvent: (PuzzleMatchViewModel.Event) -> Unit,
    achievementIn: PuzzleTrophyAchievement?,
    contentState: MutableState<ContentState>
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when(content) {
            ContentState.Loading -> Loading()
            is ContentState.Scores -> DefaultContent(
                user = actor,
                scores = content.scores,
                puzzle = puzzle,
                starState = starState,
                progress = progress,
                creatingMatch = creatingMatch,
                onEvent = { event ->
                    // A new achievement is shown before moving on to the next puzzle
                    if(achievementIn != null && event is PuzzleMatchViewModel.Event.GoToPuzzle) {
                        // The GoToPuzzle event is dropped here, not forwarded or queued, so
                        // onEvent does not see it from this view.
                        contentState.value = ContentState.Achievement(achievementIn)
                    } else {
                        // Covers non-GoToPuzzle events, and GoToPuzzle when achievementIn is null.
                        onEvent(event)
                    }
                }
            )
            is ContentState.Achievement -> AchievementContent(
                achievement = content.achievement,
                onEvent = onEvent
            )
        }
    }
}
