/*
 * Shows what appears when an opponent joins a match: a headline naming the opponent, the user's
 * avatar next to a placeholder that flips over to reveal the opponent, and a subline with an
 * optional statement about the two players. GameCardPlayerJoined sets a remembered flag once the
 * card's lifecycle reaches Resumed. That flag drives the fades, the flip sequence and a firework
 * overlay. When the flip and a hold period end, the content runs a callback that sends
 * GameCardEvent.Play to the view model. In the shown code the flag is only ever set to true.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.R
import com.obledex.app.game.domain.usecases.PlayerStatementUseCase
import com.obledex.app.game.gamecardv2.ui.play.playerName
import com.obledex.app.game.gamecardv2.ui.results.FireWork
import com.obledex.app.game.gamecardv2.viewmodel.GameCardEvent
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.GameCardState
import com.obledex.app.game.gamecardv2.viewmodel.GameCardViewModel
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer
import com.obledex.app.game.view.getString
import com.obledex.app.compose.ui.Easings
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun GameCardPlayerJoined(
    gameCardViewModel: GameCardViewModel,
    gameCardState: GameCardState.PlayerJoined,
    playerAvatarsScope: PlayerAvatarsScope,
    boxWithConstraintsScope: BoxWithConstraintsScope,
) {
    // Remembered, so once it is true it stays true across recompositions, even if the lifecycle
    // later leaves Resumed.
    var animationFinished by remember {
        mutableStateOf(false)
    }

    // Observe the current lifecycle state via the CardState
    val cardState = LocalCardState.current
    // Checked on every recomposition. Writing the state during composition schedules another
    // recomposition in which the flag reads true.
    if (cardState.lifecycle == EloLifecycle.State.Resumed) {
        animationFinished = true
    }

    // The callback is remembered with the view model as key, so the lambda is rebuilt only when
    // the view model instance changes.
    GameCardPlayerJoinedContent(
        context = gameCardState.matchContext,
        player = gameCardState.actorPlayer,
        opponent = gameCardState.opponent,
        animationFinished = animationFinished,
        playerAvatarsScope = playerAvatarsScope,
        onAnimationFinished = remember(gameCardViewModel) { { gameCardViewModel.handleEvent(GameCardEvent.Play) } }
    )

    // FireWork gets the same flag, so it starts together with the headline fade.
    boxWithConstraintsScope.FireWork(
        animationFinished
    )
}

@Composable
private fun GameCardPlayerJoinedContent(
    context: AbstractMatchContext,
    player: UserPlayer,
    opponent: GameCardPlayer,
    animationFinished: Boolean,
    playerAvatarsScope: PlayerAvatarsScope,
    onAnimationFinished: () -> Unit
) {
    // Name of the opponent
    val opponentName = playerName(opponent)

    // Lets the long-running effect below call the newest callback without restarting when the
    // lambda identity changes.
    val onAnimationFinishedState by rememberUpdatedState(newValue = onAnimationFinished)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Uses the default animation spec. Before the flag flips, the headline is laid out but
        // invisible, so the layout does not shift when it appears.
        val headlineAlpha by animateFloatAsState(targetValue = if (animationFinished) 1f else 0f)

        Text(
            text = stringResource(
                R.string.game_card_player_joined_headline,
                opponentName
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp)
                .alpha(headlineAlpha),
            color = LocalGameColors.current.content,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.h5
        )

        // Two fixed 134 dp columns with a 12 dp gap place the player and the opponent side by
        // side, 100 dp below the headline.
        Row(
            modifier = Modifier.padding(top = 100.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.width(134.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.size(94.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    playerAvatarsScope.Avatar(player = player, color = Color.Unspecified)
                }
            }

            Column(
                modifier = Modifier.width(134.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Placeholder image, also used as a sentinel: while avatarUrl still equals this
                // value, the placeholder layer is shown and the opponent layer is hidden.
                val random = "file:///android_asset/avatars/avatarrandom.png"
                var avatarUrl by remember { mutableStateOf<String?>(random) }
                // Holds the Y-axis rotation in degrees, applied to both avatar layers.
                val flipAnimation = remember { Animatable(0f) }
                val offsetAnimation = remember { Animatable(0.dp, Dp.VectorConverter) }
                var animatedOpponent by remember { mutableStateOf<String>("...") }
                val density = LocalDensity.current

                // Flip the placeholder away, swap in the opponent and flip it back in
                LaunchedEffect(animationFinished) {
                    // The effect is keyed on the flag, so the sequence starts only when the flag
                    // turns true and restarts if the key changes.
                    if (!animationFinished) return@LaunchedEffect
                    val fadeOutDuration = 500.milliseconds
                    delay(fadeOutDuration)
                    // Both animations run in parallel, and joinAll waits for both. The card turns
                    // from 0 to 90 degrees, where it is edge-on, while rising 20 dp.
                    listOf(
                        launch {
                            flipAnimation.animateTo(90f, tween(1000, easing = Easings.curveEaseIn))
                        },
                        launch {
                            offsetAnimation.animateTo(Dp(-20f), tween(1000, easing = Easings.curveEaseIn))
                        }
                    ).joinAll()

                    // Change to opponent state
                    avatarUrl = avatarUrl(opponent)
                    // Changing avatarUrl away from the placeholder URL swaps the layer alphas
                    // below while the card is edge-on, so the content change is not visible.
                    animatedOpponent = opponentName

                    // Run backward animation
                    flipAnimation.snapTo(270f)
                    // Snapping to 270 degrees shows the card from its other edge-on side, so
                    // turning on to 360 reads as one continuous flip rather than a reversal. The
                    // card also drops back to its resting offset.
                    listOf(
                        launch {
                            flipAnimation.animateTo(360f, tween(1000, easing = Easings.curveEaseOut))
                        },
                        launch {
                            offsetAnimation.animateTo(0.dp, tween(1000, easing = Easings.curveEaseOut))
                        }
                    ).joinAll()

                    // Show the result for some time before finishing.
                    delay(3500.milliseconds)
                    // From the flag turning true, the total time is 500 + 1000 + 1000 + 3500 =
                    // 6000 ms before Play is sent.
                    onAnimationFinishedState()

                }

                Box {
                    // Reading the Animatable values during composition recomposes this Box on
                    // every animation frame.
                    val offsetValue = offsetAnimation.value
                    // The alpha is binary, so the swap is a hard cut that happens while the card
                    // is edge-on, not a crossfade.
                    val placeholderAlpha = if (avatarUrl == random) 1f else 0f
                    // graphicsLayer takes its translation in pixels. For example, -20 dp at
                    // density 2.0 becomes -40 px.
                    val translation = with(density) { offsetValue.toPx() }
                    Avatar(
                        random,
                        Modifier
                            .size(94.dp)
                            .graphicsLayer(
                                alpha = placeholderAlpha,
                                translationY = translation,
                                rotationY = flipAnimation.value
                            )
                    )

                    // Uses the same translation and rotation as the placeholder, so the two
                    // stacked layers move as one card.
                    Box(
                        modifier = Modifier
                            .size(94.dp)
                            .graphicsLayer(
                                alpha = 1f - placeholderAlpha,
                                translationY = translation,
                                rotationY = flipAnimation.value
                            )
                    ) {
                        playerAvatarsScope.Avatar(
                            player = opponent,
                            color = Color.Unspecified,
                        )
                    }
                }
            }
        }

        val applicationContext = LocalContext.current

        val playerStatementState = remember { mutableStateOf<String?>(null) }
        val playerStatementUseCase = koinInject<PlayerStatementUseCase>()
        // Keyed on opponent, so the statement is looked up again if the opponent changes. A
        // non-UserPlayer opponent is passed as a null user. A null result leaves the statement
        // out.
        LaunchedEffect(opponent) {
            playerStatementState.value = playerStatementUseCase(
                player.user,
                (opponent as? UserPlayer)?.user,
                context.gamePackage
            )?.getString(applicationContext)
        }
        // tween(1000, 1500) waits 1.5 s and then fades in over 1 s, so the subline appears after
        // the headline.
        val playerStatementAlpha by
        animateFloatAsState(
            targetValue = if (animationFinished) 1f else 0f,
            animationSpec = tween(1000, 1500)
        )
        // With a statement the text is "statement\nsubline"; without one it is just the fixed
        // subline string.
        val subline = buildString {
            playerStatementState.value?.apply {
                append(this)
                append('\n')
            }
            append(stringResource(id = R.string.game_card_player_joined_subline))
        }
        // minLines = 3 reserves room for the statement, so its later arrival does not change the
        // text's height while it is still invisible.
        Text(
            text = subline,
            modifier = Modifier
                .padding(top = 40.dp)
                .padding(horizontal = 30.dp)
                .alpha(playerStatementAlpha),
            color = LocalGameColors.current.content,
            textAlign = TextAlign.Center,
            minLines = 3,
            style = EloTheme.typography.body1
        )
    }
}
