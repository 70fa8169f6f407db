/*
 * Shows a card offering a pool match for a game: a game preview, the match creator's avatar and
 * name, and buttons to close or join. The composable gets a scoped PoolMatchViewModel from Koin,
 * built from the game card view model and the match context, and ties its release to the
 * composition. It reads the view model's state flow and recomposes on each emission. It sends user
 * clicks back to the view model as events.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.gamepackage.GamePreview
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.feature.poolmatches.domain.PoolMatchContext
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import com.obledex.app.game.gamecardv2.viewmodel.PoolMatchViewModel
import org.koin.compose.currentKoinScope
import org.koin.core.parameter.parametersOf

@Composable
fun GameCardPoolMatch(
    gameCardViewModel: GameCardViewModel,
    matchContext: PoolMatchContext,
    players: List<GameCardPlayer>,
    playerAvatarsScope: PlayerAvatarsScope,
) {
    val parameters = arrayOf<Any?>(
        gameCardViewModel,
        matchContext,
    )
    // Both lambda and holder are remembered without keys, so the parameters from the first
    // composition stay in use even if later calls pass a different view model or context.
    val parametersDefinition = remember { { parametersOf(*parameters) } }
    val koinScope = currentKoinScope()
    val parametersHolder = remember { parametersDefinition() }
    // The only key that can change here is the Koin scope, because the holder is fixed. A new
    // PoolMatchViewModel is resolved only when the composable moves to another scope.
    val viewModel = remember(null, koinScope, parametersHolder) {
        koinScope.get<PoolMatchViewModel>(PoolMatchViewModel::class, null) { parametersHolder }
    }
    // Releases the view model when it leaves the composition.
    DisposableEffect(viewModel) {
        // The returned object is the effect's result, so its dispose runs when this leaves the
        // composition or when the viewModel key changes.
        ScopedViewModelDisposableEffect(this, viewModel)
    }
    val state = viewModel.state.collectAsState().value
    // An alternative match's creator takes precedence over the original pool match creator.
    val creatorId = state.alternative?.creatorId ?: state.poolMatch.creatorId
    // The creator player is recomputed only when the creator id changes; other state updates keep
    // the previously remembered player.
    val creatorPlayer = remember(creatorId) { state.creatorPlayer }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Preview playback runs only while the surrounding card is in the Resumed lifecycle state,
        // so it stops when the card is paused.
        GamePreview(
            gamePackage = matchContext.gamePackage,
            modifier = Modifier
                .padding(top = 36.dp)
                .size(220.dp)
                .clip(RoundedCornerShape(15.dp)),
            playWhenReady = LocalCardState.current.lifecycle == EloLifecycle.State.Resumed,
        )

        // Weight 1 makes this column fill the space between the preview and the buttons, centering
        // its texts vertically there.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The "already taken" notice needs both an alternative and a valid state; an invalid
            // state shows the invalid texts below instead.
            if (state.alternative != null && state.isValid) {
                Text(
                    text = stringResource(R.string.game_card_pool_match_match_already_taken),
                    modifier = Modifier.padding(start = 30.dp, end = 30.dp, bottom = 15.dp),
                    color = LocalGameColors.current.content,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.body2,
                )
            }

            // The avatar fades out rather than disappearing when the match becomes invalid, and
            // fades back in if it becomes valid.
            AnimatedVisibility(
                visible = state.isValid,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Box(
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier = Modifier.size(74.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        with(playerAvatarsScope) {
                            Avatar(creatorPlayer, color = Color.Unspecified)
                        }
                    }
                }
            }

            Text(
                text = when  {
                    // Valid: the creator's username; invalid: a fixed headline resource.
                    state.isValid -> state.creatorUser.username
                    else -> stringResource(R.string.game_card_pool_match_invalid_headline)
                },
                modifier = Modifier.padding(top = 8.dp),
                color = LocalGameColors.current.content,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle2,
            )
            Text(
                text = when {
                    // With no alternative the plain headline is used, otherwise the "too" variant;
                    // both take the game package name as format argument.
                    state.isValid -> stringResource(
                        when (state.alternative) {
                            null -> R.string.game_card_pool_match_headline
                            else -> R.string.game_card_pool_match_headline_too
                        },
                        matchContext.gamePackage.name
                    )
                    else -> stringResource(R.string.game_card_pool_match_invalid_subline)
                },
                modifier = Modifier.padding(start = 30.dp, top = 2.dp, end = 30.dp),
                color = LocalGameColors.current.content,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.body2,
            )
        }

        // Busy while a join is in progress; the content lambda receives that flag so both buttons
        // can ignore clicks meanwhile.
        BusyIndicator(
            busy = state.joiningMatch,
            modifier = Modifier.padding(start = 30.dp, end = 30.dp, bottom = 8.dp),
            color = LocalGameColors.current.content,
        ) { isBusy ->
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = {
                        if (!isBusy) {
                            // Ignored while busy, so the close event cannot be sent during a join.
                            viewModel.handleEvent(PoolMatchViewModel.Event.CloseMatch)
                        }
                    },
                ) {
                    Icon(
                        painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_close),
                        tint = GameCardDefaults.secondaryIconColors().content,
                        contentDescription = "Close match button"
                    )
                }

                // The label reads "join game" for a valid match and "start new match" otherwise.
                // Either way the click sends the same JoinMatch event, and the view model decides
                // what happens.
                ButtonWithCost(
                    text = {
                        Text(
                            text = stringResource(
                                when (state.isValid) {
                                    true -> R.string.game_card_introduction_join_game
                                    else -> R.string.game_card_pool_match_start_new_match
                                }
                            ),
                            textAlign = TextAlign.Center,
                        )
                    },
                    cost = state.cost,
                    colors = GameCardDefaults.buttonWithPriceColors(),
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .weight(1f),
                    onClick = {
                        if (!isBusy) {
                            viewModel.handleEvent(PoolMatchViewModel.Event.JoinMatch)
                        }
                    },
                )
            }
        }
    }
}
