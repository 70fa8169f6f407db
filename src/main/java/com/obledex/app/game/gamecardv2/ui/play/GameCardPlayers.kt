/*
 * Draws the row of player avatars on a game card and the badges around each avatar. Players
 * chooses the layout: exactly two players sit in a fixed-width pair with a connection graphic
 * behind them, while any other count gets a row of equal slots. Each Player draws a pulsing ring,
 * the avatar, a countdown badge, and one of a quit icon, a timeout icon or the player's name. The
 * connection, the pulse and the badge are only shown once the card is at index 0 (or resumed), no
 * shared-element transition is running and the content alpha has reached exactly 1. playerName
 * turns each player kind into a display string.
 */
package com.obledex.app.game.gamecardv2.ui.play

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.ui.LocalGameColors
import com.obledex.app.game.gamecardv2.ui.PlayerAvatarsScope
import com.obledex.app.game.gamecardv2.ui.PlayerName
import com.obledex.app.game.gamecardv2.ui.SharedElementTransitionSpec
import com.obledex.app.game.gamecardv2.viewmodel.AIPlayer
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.NPCPlayer
import com.obledex.app.game.gamecardv2.viewmodel.RandomPlayer
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer
import com.obledex.app.game.gamecardv2.viewmodel.isTimeout
import com.obledex.app.game.gamecardv2.viewmodel.quit
import com.obledex.app.game.gamecardv2.viewmodel.timeoutDate
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * Shared by the layout, the ring size, the badge offset and the connection padding, so changing it
 * moves all of them together.
 */
private val AvatarSize = 46.dp
private val PlayerWidth = 82.dp

@Composable
fun Players(
    matchContext: AbstractMatchContext,
    players: List<GameCardPlayer>,
    playerAvatarsScope: PlayerAvatarsScope,
    boxWithConstraintsScope: BoxWithConstraintsScope,
    modifier: Modifier = Modifier,
    contentAlphaState: Animatable<Float, AnimationVector1D>,
) {
    // Wrapped in updated state so PlayerConnection's snapshot flow can read the latest transition
    // flag without its effect being restarted.
    val transitioning = rememberUpdatedState(playerAvatarsScope.sceneScope.sharedTransitionScope.isTransitionActive)
    // Remembered without keys, so every Player in this row gets the same spec instance across
    // recompositions.
    val transition = remember {
        SharedElementTransitionSpec(
            tween(durationMillis = 1000),
        )
    }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        // The Box takes the size of the inner Row, so matchParentSize makes the connection cover
        // exactly the two 82dp slots plus the 16dp gap between them.
        if (players.size == 2) {
            Box {
                PlayerConnection(
                    transitioning = transitioning,
                    contentAlphaState = contentAlphaState,
                    matchContext = matchContext,
                    players = players,
                    modifier = Modifier.matchParentSize(),
                )

                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    val contentAlpha = contentAlphaState.value

                    Player(
                        player = players[0],
                        transitioning = transitioning.value,
                        contentAlpha = contentAlpha,
                        playerAvatarsScope = playerAvatarsScope,
                        transition = transition,
                        modifier = Modifier.width(PlayerWidth),
                    )
                    Player(
                        player = players[1],
                        transitioning = transitioning.value,
                        contentAlpha = contentAlpha,
                        playerAvatarsScope = playerAvatarsScope,
                        transition = transition,
                        modifier = Modifier.width(PlayerWidth),
                    )
                }
            }
        } else {
            // Each slot gets a sixth of the available width, capped at PlayerWidth. For example,
            // 360dp gives 60dp slots, and 600dp gives 100dp, which is capped to 82dp.
            val width = (boxWithConstraintsScope.maxWidth / 6).coerceAtMost(PlayerWidth)
            val contentAlpha = contentAlphaState.value
            players.forEach { player ->
                Player(
                    player = player,
                    transitioning = transitioning.value,
                    contentAlpha = contentAlpha,
                    playerAvatarsScope = playerAvatarsScope,
                    transition = transition,
                    modifier = Modifier.width(width),
                )
            }
        }
    }
}

@Composable
private fun PlayerConnection(
    transitioning: State<Boolean>,
    contentAlphaState: Animatable<Float, AnimationVector1D>,
    matchContext: AbstractMatchContext,
    players: List<GameCardPlayer>,
    modifier: Modifier,
) {
    val cardState = LocalCardState.current
    val playerConnectionVisible = remember { mutableStateOf(false) }

    // Keyed on the card id, so the collector restarts for a new card. snapshotFlow re-runs the
    // condition whenever the card index, the transition flag or the alpha changes, and it only
    // emits when the result differs.
    LaunchedEffect(cardState.id) {
        snapshotFlow { cardState.index == 0 && !transitioning.value && contentAlphaState.value == 1.0f }
            .onEachLatest { visible ->
                playerConnectionVisible.value = visible
            }
            .launchIn(this)
    }

    AnimatedVisibility(
        modifier = modifier,
        visible = playerConnectionVisible.value,
        enter = fadeIn(animationSpec = tween(durationMillis = 300)),
        exit = fadeOut(animationSpec = tween(durationMillis = 300)),
    ) {
        // Worked out with the current sizes: (82 - 46) * 0.5 + 46 * 0.5 - 15 = 26dp. The first
        // avatar's centre sits 41dp into the pair, so the connection starts 15dp before each
        // avatar's centre.
        val padding = ((PlayerWidth - AvatarSize) * 0.5f + AvatarSize * 0.5f - 15.dp).coerceAtLeast(0.dp)
        Box(modifier = Modifier.fillMaxSize()) {
            // Fully qualified so that it calls the connection composable in the ui package and not
            // this private wrapper, which has the same name.
            com.obledex.app.game.gamecardv2.ui.PlayerConnection(
                matchContext = matchContext,
                players = players,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(AvatarSize)
                    .padding(start = padding, end = padding),
            )
        }
    }
}

@Composable
private fun Player(
    player: GameCardPlayer,
    transitioning: Boolean,
    contentAlpha: Float,
    playerAvatarsScope: PlayerAvatarsScope,
    transition: SharedElementTransitionSpec,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(AvatarSize),
            contentAlignment = Alignment.Center,
        ) {
            val animation = remember { Animatable(0f) }
            val scale = remember { mutableFloatStateOf(1f) }
            val alpha = remember { mutableFloatStateOf(0f) }
            // Only active players can pulse. For them, the card's lifecycle must also be Resumed.
            val resumed = if (player.isActive) LocalCardState.current.lifecycle == EloLifecycle.State.Resumed else false
            val active = resumed && !transitioning && contentAlpha == 1.0f
            // Keyed on active, so when the flag flips the infinite pulse below is cancelled and
            // this block runs again with the new value.
            LaunchedEffect(active) {
                if (active) {
                    // Each pulse lasts 1000ms, during which the ring fades from alpha 1 to 0 while
                    // growing from scale 1 to 1.25. At value 0.5, for example, alpha is 0.5 and
                    // scale is 1.125.
                    animation.snapTo(0f)
                    animation.animateTo(
                        targetValue = 1f,
                        animationSpec = infiniteRepeatable(animation = tween(durationMillis = 1000)),
                    ) {
                        alpha.floatValue = 1f - value
                        scale.floatValue = lerp(1f, 1.25f, value)
                    }
                } else {
                    // Let the current pulse finish before resetting
                    if (alpha.floatValue > 0f) animation.animateTo(targetValue = 1f) {
                        alpha.floatValue = 1f - value
                        scale.floatValue = lerp(1f, 1.25f, value)
                    }
                    // By this point alpha has ended at 0, so resetting the animation to 0 hides
                    // nothing visible and lets the next activation start a fresh pulse.
                    animation.snapTo(0f)
                }
            }

            // Box draws its children in order, so the ring sits behind the avatar and the badge.
            // Its alpha is multiplied by contentAlpha so it fades along with the card content.
            Spacer(
                modifier = Modifier
                    .graphicsLayer(
                        scaleX = scale.floatValue,
                        scaleY = scale.floatValue,
                        alpha = alpha.floatValue * contentAlpha,
                    )
                    .fillMaxSize()
                    .border(5.dp, Color(player.color), CircleShape),
            )
            playerAvatarsScope.Avatar(
                player = player,
                transitionSpec = transition,
            )

            // Drawn last so it sits on top of the avatar. It lifts itself above the avatar by an
            // offset.
            PlayerTimeout(
                player = player,
            )
        }

        // Quit takes priority over timeout, and the name is shown only when the player has
        // neither.
        if (player.quit) {
            Icon(
                modifier = Modifier
                    .padding(top = 2.dp)
                    .size(14.dp),
                painter = painterResource(id = AssetsR.drawable.icon_close),
                contentDescription = null,
                tint = Color.White,
            )
        } else if (player.isTimeout) {
            Icon(
                modifier = Modifier
                    .padding(top = 2.dp)
                    .size(14.dp),
                tint = Color.White,
                painter = painterResource(id = R.drawable.icon_timeout),
                contentDescription = null,
            )
        } else {
            PlayerName(
                modifier = Modifier
                    .alpha(contentAlpha)
                    .padding(start = 2.dp, top = 2.dp, end = 2.dp),
                player = player,
            )
        }
    }


}

@Composable
private fun PlayerTimeout(
    player: GameCardPlayer,
) {
    val timeoutDate = player.timeoutDate

    // Keyed on the timeout date, so a new date restarts the producer. After a 500ms delay, it
    // recomputes the remaining time every 10 seconds. It produces null and stops when there is no
    // date or the date has passed. For example, 3h05m left produces 3h05m, while 13h left produces
    // null.
    val timeout by produceState<Duration?>(initialValue = null, key1 = timeoutDate) {
        delay(500.milliseconds)

        while (true) {
            if (timeoutDate == null || EloClock.currentTimeMillis() >= timeoutDate.time) {
                value = null
                break
            }

            val m = (timeoutDate.time - EloClock.currentTimeMillis())
                .milliseconds
                .coerceAtLeast(0.seconds)

            // Only show the timeout if it is less than 12 hours
            value = if (m >= 12.hours) {
                null
            } else {
                m
            }
            delay(10.seconds)
        }
    }

    val cardState = LocalCardState.current

    // The badge only fades in while there is a visible timeout and the card is at index 0.
    val timeoutAlpha by animateFloatAsState(
        if (timeout != null && cardState.index == 0) 1f else 0f,
        label = "timeoutAlpha",
    )

    // Scale
    val timeoutScale = remember { Animatable(0f) }

    // A null timeout counts as zero. Hours are whole minutes divided by 60 and minutes are the
    // remainder, so 125 minutes shows as 2 and 5.
    val t = timeout ?: 0.seconds
    val timeoutHours = t.inWholeMinutes / 60
    val timeoutMinutes = t.inWholeMinutes % 60

    // Under two hours, the text switches to the theme's warning colour; the same check makes it
    // bold below.
    val timeoutTextColor by animateColorAsState(
        if (timeoutHours < 2) EloTheme.colors.warningColor2 else Color.White,
        label = "timeoutTextColor",
    )

    // timeoutScale starts at 0, so the badge first grows to 1. Under two hours it then pulses
    // between 1 and 1.1, reversing every 1000ms. Otherwise it settles at 1, and the pulse is
    // cancelled whenever the key values change.
    LaunchedEffect(timeoutHours, timeout) {
        if (timeout != null && timeoutHours < 2) {
            timeoutScale.animateTo(targetValue = 1f)
            timeoutScale.animateTo(
                targetValue = 1.1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 1000),
                    repeatMode = RepeatMode.Reverse,
                ),
            )
        } else {
            timeoutScale.animateTo(targetValue = 1f)
        }
    }


    Text(
        text = stringResource(
            R.string.game_card_player_timeout,
            timeoutHours,
            timeoutMinutes,
        ),
        modifier = Modifier
            .offset(y = -AvatarSize * 0.6f)
            .then(
                if (timeoutAlpha != 1f || timeoutScale.value != 1f) {
                    Modifier.graphicsLayer(
                        scaleX = timeoutScale.value,
                        scaleY = timeoutScale.value,
                        alpha = timeoutAlpha,
                    )
                } else {
                    Modifier
                }
            )
            .background(LocalGameColors.current.journey, EloShapes.badge)
            .padding(horizontal = 6.dp),
        color = timeoutTextColor,
        fontWeight = if (timeoutHours < 2) FontWeight.Bold else null,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.caption,
    )
}

/**
 * Resolves the label for each player kind; string resources make it depend on the current locale.
 */
@Composable
fun playerName(player: GameCardPlayer): String {
    return when (player) {
        is UserPlayer -> {
            // The order of checks matters: the acting user always reads as the "you" string, and a
            // deleted account is checked before a suspended one. A user's own username is only
            // shown when none of these apply.
            if (player.isActor) {
                stringResource(FoundationR.string.default_username_you)
            } else if (player.user.isDeleted) {
                stringResource(FoundationR.string.default_username_deleted)
            } else if (player.user.isSuspended()) {
                stringResource(FoundationR.string.default_username_suspended)
            } else {
                player.user.username
            }
        }

        is NPCPlayer -> {
            // NPCs are shown by their first name alone.
            player.npc.firstName
        }

        is AIPlayer -> {
            stringResource(FoundationR.string.default_ai_username)
        }

        is RandomPlayer -> {
            stringResource(R.string.game_card_player_random)
        }
    }
}
