/*
 * Renders the introduction step of a game card. It obtains an IntroductionViewModel from Koin,
 * built from the parent card view model and the Introduction state, releases it when it leaves
 * composition, and draws content only once its state is Loaded. The loaded layout stacks a package
 * preview, the opponent's avatar with two lines of text, and an action row. The text and button
 * label change between the first round and later rounds of a series. User actions go back to the
 * view model only as events passed to handleEvent.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.NewBadge
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.gamepackage.GamePreview
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.utils.toOrdinal
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.domain.mappers.playerName
import com.obledex.app.game.gamecardv2.viewmodel.GameCardState
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import com.obledex.app.game.gamecardv2.viewmodel.IntroductionViewModel
import com.obledex.app.game.R
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf

@Composable
fun GameCardIntroduction(
    gameCardViewModel: GameCardViewModel,
    gameCardState: GameCardState.Introduction,
    playerAvatarsScope: PlayerAvatarsScope,
) {
    // The parameter lambda is remembered without keys, so it keeps the view model and state
    // captured on the first composition and hands the same lambda to koinInject on each
    // recomposition.
    val parameters = remember { { parametersOf(gameCardViewModel, gameCardState) } }
    val introductionViewModel: IntroductionViewModel = koinInject(parameters = parameters)
    // Keyed on the injected instance: when it is replaced or this composable leaves composition,
    // the old instance is disposed or closed.
    DisposableEffect(introductionViewModel) { ScopedViewModelDisposable(this, introductionViewModel) }

    // Collects the view model's state flow, so each emission recomposes; the Loading state renders
    // nothing.
    when (val currentState = introductionViewModel.state.collectAsState().value) {
        is IntroductionViewModel.State.Loading -> Unit

        is IntroductionViewModel.State.Loaded -> {
            // A function reference to handleEvent, so child callbacks only emit events and never
            // change state directly.
            GameIntroductionLoaded(currentState, playerAvatarsScope, introductionViewModel::handleEvent)
        }
    }
}

@Composable
private fun GameIntroductionLoaded(
    loaded: IntroductionViewModel.State.Loaded,
    scope: PlayerAvatarsScope,
    onEvent: (IntroductionViewModel.Event) -> Unit,
) {
    val context = LocalContext.current
    // Recomputed only when the opponent changes; the current resources are read at that point.
    val opponentName = remember(loaded.opponent) {
        playerName(loaded.opponent, context.resources)
    }
    val textColor = remember(loaded.matchContext.gamePackage) {
        // The package stores its text colour as a raw value, which is wrapped once per package and
        // reused by both text lines.
        Color(loaded.matchContext.gamePackage.textColor)
    }
    val cardState = LocalCardState.current

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.padding(top = 60.dp)) {
            // The preview plays only while the enclosing card's lifecycle is Resumed, so cards
            // that are not in front stay paused.
            GamePreview(
                gamePackage = loaded.matchContext.gamePackage,
                modifier = Modifier
                    .size(250.dp)
                    .clip(RoundedCornerShape(15.dp)),
                playWhenReady = cardState.lifecycle == EloLifecycle.State.Resumed,
            )
            // Preview packages get a badge shifted 5dp right and 5dp up so it overhangs the
            // preview's top-end corner.
            if (loaded.isPreview) {
                NewBadge(Modifier.align(Alignment.TopEnd).offset(5.dp, (-5).dp))
            }
        }
        // Weight 1 gives this column the height left between the preview and the action row, and
        // its children sit centred with 6dp gaps.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.size(74.dp)) {
                scope.Avatar(loaded.opponent, color = Color.Unspecified)
            }
            // The first round shows the opponent's name; later rounds show the round number passed
            // through toOrdinal into a localized string.
            Text(
                modifier = Modifier.padding(top = 8.dp),
                text = if (loaded.isFirstRound) opponentName else stringResource(
                    R.string.game_card_introduction_nth_round,
                    loaded.matchContext.round.toOrdinal()
                ),
                color = textColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle2,
            )
            // The first round uses a headline with the package name, picking the preview wording
            // when isPreview is set. Later rounds name both the opponent and the package.
            Text(
                modifier = Modifier.padding(start = 30.dp, top = 2.dp, end = 30.dp),
                text = if (loaded.isFirstRound) {
                    val headline = if (loaded.isPreview) {
                        R.string.game_card_introduction_headline_preview
                    } else {
                        R.string.game_card_introduction_headline
                    }
                    stringResource(headline, loaded.matchContext.gamePackage.name)
                } else stringResource(
                    R.string.game_card_introduction_wants_to_continue,
                    opponentName,
                    loaded.matchContext.gamePackage.name,
                ),
                color = textColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.body2,
            )
        }
        // The action row is given to BusyIndicator together with isCreatingMatch, so how the row
        // is shown follows the match-creation flag.
        BusyIndicator(
            loaded.isCreatingMatch,
            Modifier.padding(start = 30.dp, end = 30.dp, bottom = 8.dp),
            color = Color.White,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Closing sends CloseMatch to the view model.
                IconButton(onClick = { onEvent(IntroductionViewModel.Event.CloseMatch) }) {
                    ComposableSingletonsGameCardIntroduction.lambdaCloseIcon()
                }
                // Labelled join or continue-series by round. It shows the loaded cost and sends
                // JoinGame.
                ButtonWithCost(
                    text = {
                        Text(
                            text = stringResource(
                                if (loaded.isFirstRound) {
                                    R.string.game_card_introduction_join_game
                                } else R.string.game_card_introduction_continue_series
                            ),
                        )
                    },
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .weight(1f),
                    colors = GameCardDefaults.buttonWithPriceColors(),
                    cost = loaded.cost,
                    onClick = { onEvent(IntroductionViewModel.Event.JoinGame) },
                )
            }
        }
    }
}
