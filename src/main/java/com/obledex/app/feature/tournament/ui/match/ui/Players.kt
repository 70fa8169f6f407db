/*
 * Shows a match's players as a centred, wrapping row of cards, each with an avatar, a name, an
 * online dot, a pulsing ring for the active player and floating emoji particles. Players watches
 * the match flow twice: once to load User records when the player user ids change, and once for
 * the player list. Both watchers restart when the match key changes. Player draws one card and
 * uses the actor's own data when the card is the actor's. PlayerActive draws the animated ring
 * inside the avatar.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.UserOnlineStatus
import com.obledex.app.compose.ui.username
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.avatarUrl
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.lerp
import com.obledex.app.core.utils.toMap

import com.obledex.app.game.R as RGame
import com.obledex.app.ui.foundation.R as RFoundation

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

import org.koin.compose.currentKoinScope

@Composable
fun Players(
    actor: User?,
    matchContext: MatchContext,
    matchEmojisState: MatchEmojisState,
    modifier: Modifier = Modifier,
) {
    val scope = currentKoinScope()
    // The UserManager is looked up once per Koin scope instead of on every recomposition.
    val userManager = remember(scope) {
        scope.get<UserManager>()
    }
    // The users map starts empty and is seeded with the actor, so a lookup of the actor's id
    // succeeds before any fetch returns. A new matchContext.key restarts this producer from an
    // empty map.
    val users by produceState(key1 = matchContext.key, initialValue = mapOf()) {
        if (actor != null) {
            value = mapOf(actor.userId to actor)
        }
        // The comparison looks only at playerUserIds, so match updates that keep the same ids
        // trigger no new user fetch.
        matchContext.match
            .distinctUntilChanged { old, new ->
                old.playerUserIds == new.playerUserIds
            }
            .collect {
                val playerUserIds = it.playerUserIds
                // Each fetch replaces the whole map, including the actor seed, keyed by userId.
                value = userManager.usersByUserId(userIds = playerUserIds).toMap { it.userId }
            }
    }
    val players by produceState(
        initialValue = emptyList(),
        key1 = matchContext.key,
    ) {
        // Only entries of type Player are kept; any other kinds of entry in the match's players
        // are dropped before rendering.
        matchContext.match
            .map { it.players.filterIsInstance<Player>() }
            .collect {
                value = it
            }
    }
    val size = players.size
    // Three or four players fill the row, so they get no extra spacing
    val horizontalSpacing = remember(size) {
        // Any other count, including 0, 1, 2 or five and more, gets 14dp gaps between centred
        // cards. With two players the cards sit 14dp apart in the middle of the row.
        if (size == 3 || size == 4) 0.dp else 14.dp
    }
    FlowRow(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(horizontalSpacing, Alignment.CenterHorizontally)
    ) {
        // Cards follow the match's player order. user is null until that player's record has
        // loaded.
        for (player in players) {
            Player(
                actor = actor,
                player = player,
                user = users[player.userId],
                gamePackage = matchContext.gamePackage,
                matchEmojisState = matchEmojisState
            )
        }
    }
}

@Composable
private fun Player(
    actor: User?,
    player: Player,
    user: User?,
    gamePackage: GamePackage,
    matchEmojisState: MatchEmojisState,
    modifier: Modifier = Modifier,
) {
    // secured marks the actor's own card and decides the avatar, name and online status below.
    val secured = player.userId == actor?.userId
    val playerColor = remember(player.color) {
        // The colour comes from the player's string, with the game package's neutral colour as the
        // fallback. It is remembered per colour string only.
        Color(color = ColorUtils.safeParseColor(player.color, gamePackage.playerNeutralColor))
    }
    Column(
        modifier = modifier.width(TournamentMatchDefaults.PlayerWidth),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The actor's card uses the actor's avatar. Other cards derive it from the player and the
        // loaded user. If neither yields a URL, the bundled placeholder asset is shown.
        Avatar(
            url = (if (secured) actor?.avatarURL else player.avatarUrl(user))
                ?: "file:///android_asset/avatars/placeholder.png",
            modifier = Modifier.size(TournamentMatchDefaults.AvatarSize),
            borderWidth = 3.dp,
            borderColor = playerColor,
        ) {
            if (player.active) {
                PlayerActive(playerColor)
            }
            // Particles are matched on the player's own user id, so they show even while the
            // user is still unloaded.
            for (particleState in matchEmojisState.particles
                .asSequence()
                .filter { it.sender == player.userId }) {
                // Each particle is placed from the avatar's top-start corner. Its position, alpha
                // and scale are read here as state values, so each animation step recomposes this
                // text.
                Text(
                    text = particleState.emoji,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset(x = particleState.position.value.x, y = particleState.position.value.y)
                        .alpha(particleState.alpha.value)
                        .scale(particleState.scale.value),
                    fontSize = particleState.size,
                    style = EloTheme.typography.body1,
                )
            }
        }
        // The order of checks matters. The actor's card reads as "you" even if it is an AI or
        // Random type, and only the remaining players fall back to username(user), which may run
        // while user is still null.
        val name = when {
            secured -> stringResource(RFoundation.string.default_username_you)
            player.type == PlayerType.AI -> stringResource(RGame.string.game_card_player_ai)
            player.type == PlayerType.Random -> stringResource(RGame.string.game_card_player_random)
            else -> username(user)
        }
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The actor's card always shows as online at the current time. Other players are
            // looked up in LocalOnlineStatus, and a missing entry hides the dot.
            val onlineStatus = if (secured) {
                OnlineStatus.Online(timestamp = EloClock.currentTimeMillis())
            } else {
                LocalOnlineStatus.current.value[player.userId]
            }
            if (onlineStatus != null) {
                UserOnlineStatus(
                    onlineStatus = onlineStatus,
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(9.dp),
                    borderColor = Color.White,
                    borderWidth = 1.dp,
                )
            }
            Text(
                text = name,
                color = Color.White,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.overlineBold,
            )
        }
    }
}

@Composable
private fun PlayerActive(playerColor: Color) {
    val infiniteTransition = rememberInfiniteTransition()
    // progress runs from 0 to 1 over 3000 ms, then starts again at 0.
    val progress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(3_000))
    )
    val density = LocalDensity.current
    // The 3dp ring width is turned into pixels in composition, because the draw lambda below needs
    // a pixel value.
    val borderWidth = with(density) {
        3.dp.toPx()
    }
    Box(
        modifier = Modifier
            .fillMaxSize(0.90909094f)
            .drawBehind {
                // The width factor grows from 0 to 2 while alpha falls from 1 to 0. For example,
                // at progress 0.5 with a 6px border, the stroke is 6px at half opacity.
                val width = lerp(
                    startValue = 0f,
                    endValue = 2.0f,
                    fraction = progress
                )
                val alpha = lerp(
                    startValue = 1f,
                    endValue = 0f,
                    fraction = progress
                )
                val strokeWidth = width * borderWidth
                drawCircle(
                    color = playerColor,
                    radius = size.minDimension * 0.5f + strokeWidth,
                    alpha = alpha,
                    style = Stroke(width = strokeWidth)
                )
            }
    )
}
