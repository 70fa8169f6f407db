/*
 * Adds one lazy-list item to a game profile screen that offers to play against a given user,
 * followed by a centered headline and subline describing that action. playAgainst reads the
 * PlayWith state and the user, builds localized labels from the username and hands the action to
 * playWith along with onEvent. GameProfileActionDescription is a separate composable that lays out
 * the two description texts.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileEvent
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileState
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileViewModel

/**
 * As an extension on LazyListScope it can only be called inside a lazy list's content block, where
 * it contributes exactly one item with no key.
 */
fun LazyListScope.playAgainst(
    state: GameProfileState.PlayWith,
    user: GameStartPlayer.User,
    onEvent: (GameProfileEvent) -> Unit
) {

    // Keeping the spacer, button and description in one item makes them scroll and compose
    // together as a unit.
    item {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(modifier = Modifier.height(20.dp))
            // The username fills both string placeholders and is also passed as playerName.
            // spinning stays true only while the view model's job is CreatingMatch.
            SelectPlayerItemAction(
                gamePackage = state.gamePackage,
                startable = user.startable,
                buttonLabel = stringResource(R.string.user_opponent_play_with, user.user.username),
                playerName = user.user.username,
                sublineIfEloPlusIsNeeded = stringResource(
                    R.string.user_opponent_elo_plus_is_needed_subline,
                    user.user.username
                ),
                spinning = state.job is GameProfileViewModel.Job.CreatingMatch,
                onAction = playWith(user, onEvent)
            )
            // Unlike the button labels, these description strings do not depend on the user.
            GameProfileActionDescription(
                headline = R.string.game_profile_play_against_description_headline,
                subline = R.string.game_profile_play_against_description_subline
            )
        }
    }

}

/**
 * Emits two Text nodes with no container of its own, so the caller's layout decides how they are
 * arranged; here the enclosing Column stacks and centers them.
 */
@Composable
fun GameProfileActionDescription(@StringRes headline: Int, @StringRes subline: Int) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    Text(
        modifier = Modifier.padding(top = 30.dp),
        text = stringResource(headline),
        color = colors.neutralDarkColor,
        textAlign = TextAlign.Center,
        style = typography.button
    )
    // The 45dp side padding narrows the subline so it wraps inside the centered column, and the
    // 15dp vertical padding separates it from the headline.
    Text(
        modifier = Modifier.padding(horizontal = 45.dp, vertical = 15.dp),
        text = stringResource(subline),
        color = colors.neutralDarkColor,
        textAlign = TextAlign.Center,
        style = typography.caption
    )
}
